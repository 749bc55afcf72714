/*
 * Extends ViewPager for step-by-step forms, adding previous and next buttons, per-page titles and
 * images, and a switch that turns swiping off. Page changes go through setOnPageChangeListener,
 * which sorts each selected page into first, middle or last and calls the matching SimpleListener
 * hook. setupNavigationButtons uses those hooks to show or hide the previous button and to swap
 * the next button's text and click handler. On a NavigatedFormPagerFragment page, a next click
 * only advances when that page's form is valid.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.views.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zennera.geofencing.lib_zennera.androidz.ui.fragments.NavigatedFormPagerFragment;

public class RegisterViewPager extends androidx.viewpager.widget.ViewPager {
    private Button prevButton;
    private Button nextButton;
    /**
     * When false, touch events are neither intercepted nor handled, so swiping stops while
     * goToNextPage and goToPreviousPage can still move pages.
     */
    private boolean pagingEnabled = true;

    public boolean goToNextPage() {
        int index = getCurrentItem() + 1;
        // Returns false at the last page instead of moving, and needs an adapter to be set.
        if (index < getAdapter().getCount()) {
            setCurrentItem(index);
            return true;
        } else return false;
    }

    public boolean goToPreviousPage() {
        int index = getCurrentItem() - 1;
        if (index >= 0) {
            setCurrentItem(index);
            return true;
        } else return false;
    }

    public static class SimpleListener extends androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener {
        public void onMiddlePage(int position){};
        public void onFirstPage(){};
        public void onLastPage(){};
    }
    private class PrevClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            goToPreviousPage();
        }
    }
    private class NextClickListener implements View.OnClickListener {
        View.OnClickListener userClickListener;
        public NextClickListener() {

        }
        public NextClickListener(View.OnClickListener userClickListener) {
            this.userClickListener = userClickListener;
        }
        @Override
        public void onClick(View v) {
            // The adapter must be a FragmentPagerAdapter or this cast throws. The current page's
            // fragment decides whether the click may advance.
            Fragment fragment = ((FragmentPagerAdapter) getAdapter()).getItem(getCurrentItem());
            if (fragment instanceof NavigatedFormPagerFragment) {
                NavigatedFormPagerFragment formPage = (NavigatedFormPagerFragment)fragment;
                // An invalid form is submitted and the pager stays on its page. A valid form with
                // a custom listener hands the click to that listener instead of advancing. Pages
                // that are not form fragments always advance and ignore the custom listener.
                if (!formPage.isFormValid()) {
                    formPage.submitForm();
                    return;
                }
                if (userClickListener != null) {
                    userClickListener.onClick(v);
                    return;
                }
            }
            goToNextPage();
        }
    }
    public void bindPageTitles(TextView titleView, String[] titles) {
        setOnPageChangeListener(new SimpleListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The modulo repeats titles when there are more pages than titles: page 4 with
                // three titles shows titles[1]. An empty array throws ArithmeticException.
                titleView.setText(titles[position % titles.length]);
            }
        });
    }
    /**
     * buttonTexts and nextButtonClickListener apply only on the last page; the first and middle
     * pages restore the plain "Next" behaviour.
     */
    public void setupNavigationButtons(Button nextButton, Button prevButton, CharSequence buttonTexts, View.OnClickListener nextButtonClickListener) {
        this.nextButton = nextButton;
        this.prevButton = prevButton;
        nextButton.setOnClickListener(new NextClickListener());
        this.prevButton.setOnClickListener(new PrevClickListener());
        // Button states change only when a page is selected, so before the first page change both
        // buttons keep the visibility they already had.
        setOnPageChangeListener(new RegisterViewPager.SimpleListener() {
            @Override
            public void onFirstPage() {
                super.onFirstPage();
                RegisterViewPager.this.nextButton.setVisibility(View.VISIBLE);
                RegisterViewPager.this.prevButton.setVisibility(View.GONE);
                RegisterViewPager.this.nextButton.setOnClickListener(new NextClickListener());
                RegisterViewPager.this.nextButton.setText("Next");
            }
            @Override
            public void onLastPage() {
                super.onLastPage();
                RegisterViewPager.this.prevButton.setVisibility(View.VISIBLE);
                // On the last page the next button takes the caller's text and listener. On a form
                // page, that listener runs only once the form is valid.
                RegisterViewPager.this.nextButton.setText(buttonTexts);
                RegisterViewPager.this.nextButton.setOnClickListener(new NextClickListener(nextButtonClickListener));
            }
            @Override
            public void onMiddlePage(int position) {
                super.onMiddlePage(position);
                RegisterViewPager.this.nextButton.setVisibility(View.VISIBLE);
                RegisterViewPager.this.prevButton.setVisibility(View.VISIBLE);
                RegisterViewPager.this.nextButton.setOnClickListener(new NextClickListener());
                RegisterViewPager.this.nextButton.setText("Next");
            }
        });
    }
    public RegisterViewPager(Context context, AttributeSet a) {
        super(context, a);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled)
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled)
            return super.onTouchEvent(event);
        else
            return false;
    }

    public void setImageTitle(final ImageTitledPager imageTitledPager) {
        // The current page is shown right away because the listener fires only on later
        // selections.
        imageTitledPager.showPage(getCurrentItem());
        setOnPageChangeListener(new SimpleListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                imageTitledPager.showPage(position);
            }
        });
    }

    public void setOnPageChangeListener(SimpleListener listener) {
        // Each call adds another listener without removing earlier ones, so titles, images and
        // buttons can all follow the same pager.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
                // With three pages, position 0 is first, 1 is middle and 2 is last. With one page,
                // position 0 counts only as first.
                if (position == 0) listener.onFirstPage();
                else if (position == getAdapter().getCount()-1) listener.onLastPage();
                else listener.onMiddlePage(position);
            }
        });
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
