/*
 * Hosts the four-page vertical tutorial for one `TutoType`: a `VerticalViewPager` with first,
 * second, third and last pages, a dot indicator and a skip button. Touching the pager fades the
 * dots and skip button out on press and back in on release. On reaching the last page, index 3,
 * the dots are hidden and the button reads "finish". Pressing it there marks the tutorial finished
 * and opens `MainActivity`, while pressing it earlier jumps straight to the last page. `find` and
 * `nextPage` let other code locate this fragment by the "main_fragment" tag and move it forward
 * one page.
 */
package com.zennera.geofencing.ui.fragment.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.ui.activities.MainActivity;
import com.zennera.geofencing.ui.layout.DotLayout;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class TutoFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, ViewPager.OnPageChangeListener {
    public enum TutoType {Employee, Admin}
    private TutoType tutoType;
    private VerticalViewPager pager;
    private DotLayout dots;
    private Button skipButton;

    /**
     * Returns the fragment tagged "main_fragment" only if it is a `TutoFragment`; a missing
     * fragment or one of another class gives null.
     */
    public static TutoFragment find(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("main_fragment");
        if (fragment != null && fragment instanceof TutoFragment)
            return (TutoFragment) fragment;

        return null;
    }

    public static TutoFragment newInstance(TutoType tutoType) {
        Bundle args = new Bundle();
        args.putSerializable("type", tutoType);
        TutoFragment fragment = new TutoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the type stored by `newInstance` under "type"; this needs the argument bundle to
        // be present.
        tutoType = (TutoType) getArguments().getSerializable("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_tuto, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.viewpager);
        // The adapter uses the child fragment manager, so the pages are registered as this
        // fragment's children and go away with it.
        pager.setAdapter(new TutorialFragmentAdapter(getChildFragmentManager(), tutoType));
        pager.setOnTouchListener(this);
        pager.setOnPageChangeListener(this);

        dots = new DotLayout(view.findViewById(R.id.tuto_dots_container));
        dots.animateDots(60, 0);

        skipButton = view.findViewById(R.id.buttonSkip);
        skipButton.setOnClickListener(this);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Index 3 is `LastFragment`, the last of the adapter's four pages, and the same index
        // `nextPage` and `onClick` treat as the end.
        if (position == 3) {
            dots.getDotContainer().setVisibility(View.INVISIBLE);
            skipButton.setText("finish");
        }
        else {
            dots.getDotContainer().setVisibility(View.VISIBLE);
            skipButton.setText("skip");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false on every path, so the pager still receives the event and can scroll. Only
        // press and release change the fades; other actions such as move are ignored.
        long duration;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            duration = 100;
            dots.getDotContainer().animate().alpha(0f).setDuration(duration).start();
            skipButton.animate().alpha(0f).setDuration(duration).start();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            duration = 400;
            dots.getDotContainer().animate().alpha(1f).setDuration(duration).start();
            skipButton.animate().alpha(1f).setDuration(duration).start();
        } else return false;
        return false;
    }

    private class TutorialFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Built once in the constructor; `getItem` hands back these same instances rather than
         * creating new ones.
         */
        Fragment[] pages;

        public TutorialFragmentAdapter(FragmentManager fm, TutoType tutoType) {
            super(fm);
            pages = new Fragment[4];

            pages[0] = FirstTuto.newInstance(tutoType);
            pages[1] = SecondTuto.newInstance(tutoType);
            pages[2] = ThirdTuto.newInstance(tutoType);
            pages[3] = LastFragment.newInstance(tutoType);
        }

        @Override
        public int getCount() {
            // Fixed at 4 to match the `pages` array; a position of 4 or more would index past it.
            return 4;
        }

        @Override
        public Fragment getItem(int pos) {
            return pages[pos];
        }
    }

    /**
     * Does nothing before the view exists or once the last page, index 3, is showing, so it never
     * moves past the end.
     */
    public void nextPage() {
        if (pager != null && pager.getCurrentItem() < 3)
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSkip :
                // On the last page the button acts as "finish"; on any earlier page it acts as
                // "skip" and scrolls smoothly to page 3 without finishing.
                if (pager.getCurrentItem() == 3) {
                    if (getActivity() != null) {
                        Preferences.getInstance().markTutorialFinished();
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                }
                else {
                    pager.setCurrentItem(3, true);

                }
        }
    }

}
