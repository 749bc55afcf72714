/*
 * A small stand-in for CurvedBottomNavigationView of the Curved Bottom Navigation library
 * (np.com.susanthapa.curved_bottom_navigation), which no registry here serves. It is NOT the
 * library: a plain row of icons, without the curve and the animations, with only the members
 * this app uses.
 */
package np.com.susanthapa.curved_bottom_navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A horizontal row with one icon per menu item. The active item gets its avdIcon drawable as
 * background; a tap makes the item active and calls the listener with (item, index).
 */
public class CurvedBottomNavigationView extends LinearLayout {
    private CbnMenuItem[] items = new CbnMenuItem[0];
    private Function2<CbnMenuItem, Integer, Unit> listener;

    public CurvedBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setMenuItems(CbnMenuItem[] items, int activeIndex) {
        this.items = items;
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(items[i].icon);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setOnClickListener(v -> onItemClick(index));
            addView(icon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setActive(activeIndex);
    }

    public void setOnMenuItemClickListener(Function2<CbnMenuItem, Integer, Unit> listener) {
        this.listener = listener;
    }

    private void onItemClick(int index) {
        setActive(index);
        if (listener != null) {
            listener.invoke(items[index], index);
        }
    }

    private void setActive(int activeIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView icon = (ImageView) getChildAt(i);
            icon.setSelected(i == activeIndex);
            if (i == activeIndex) {
                icon.setBackgroundResource(items[i].avdIcon);
            } else {
                icon.setBackground(null);
            }
        }
    }
}
