/*
 * A small stand-in for VerticalViewPager of castorflex's VerticalViewPager library
 * (fr.castorflex.android.verticalviewpager), which no registry here serves. It is NOT the
 * library: a ViewPager turned on its side, with only what this app uses.
 */
package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages follow each other from top to bottom. Each page is moved from its
 * horizontal slot to the matching vertical one, and touch events reach the pager with x and y
 * swapped, so a vertical drag pages.
 */
public class VerticalViewPager extends ViewPager {

    /**
     * Only the inflation constructor exists here, while the library's VerticalViewPager also has a
     * Context-only one.
     */
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(false, (page, position) -> {
            page.setTranslationX(-position * page.getWidth());
            page.setTranslationY(position * page.getHeight());
        });
    }

    /**
     * Swaps the event's x and y, scaled to the other axis. Applying it twice restores the event.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            event.setLocation(event.getY() / height * width, event.getX() / width * height);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
