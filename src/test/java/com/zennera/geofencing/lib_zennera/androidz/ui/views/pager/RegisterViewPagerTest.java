package com.zennera.geofencing.lib_zennera.androidz.ui.views.pager;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The wizard pager's previous and next buttons on a two-page wizard, where the first page is next
 * to the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterViewPagerTest {

    @Test
    public void twoPagesShowBackOnTheLastAndPlainNextOnTheFirst() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RegisterViewPager pager = new RegisterViewPager(activity, null);
        // FragmentPagerAdapter adds its fragments to the container by view id, so the pager needs
        // one.
        pager.setId(View.generateViewId());
        Button next = new Button(activity);
        Button prev = new Button(activity);
        // The previous button starts hidden, as it is on the first page.
        prev.setVisibility(View.GONE);
        LinearLayout root = new LinearLayout(activity);
        root.addView(pager);
        root.addView(next);
        root.addView(prev);
        // The pager is attached to the activity before the adapter is set, so its fragments can be
        // added.
        activity.setContentView(root);
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return new Fragment();
            }
        });
        // On a two-page wizard, page 1 is both the second page and the last. One click of next
        // shows "Done" there.
        pager.setupNavigationButtons(next, prev, "Done", v -> { });

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Done", next.getText().toString());
        assertEquals(View.VISIBLE, prev.getVisibility());

        prev.performClick();
        assertEquals(0, pager.getCurrentItem());
        // "Next" is the pager's own label; the test never sets it.
        assertEquals("Next", next.getText().toString());
        assertEquals(View.GONE, prev.getVisibility());
    }
}
