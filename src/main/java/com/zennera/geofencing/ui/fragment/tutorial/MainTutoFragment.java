/*
 * The entry screen of the tutorial, with an admin button, an employee button and a close button.
 * Tapping admin or employee slides that button up, fades out and disables the other direct
 * children of the root, and after a delay puts a `TutoFragment` of the matching type into
 * `parentFrameLayout` under the tag "main_fragment". A second tap on the same button, or
 * `handleBackPress`, runs the reverse: it removes that child fragment, slides the button back and
 * fades the others in. The `expanded` flag and the root view's tag, which holds the last slid
 * button, carry this state between calls. Close marks the tutorial finished and moves to
 * `MainActivity`, and clicks that come within 500 ms of the last accepted one are ignored.
 */
package com.zennera.geofencing.ui.fragment.tutorial;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.GraphicTools;
import com.zennera.geofencing.ui.activities.MainActivity;

public class MainTutoFragment extends Fragment implements View.OnClickListener {
    /**
     * Time of the last accepted click, in `SystemClock.elapsedRealtime()` milliseconds; `canClick`
     * reads and updates it.
     */
    private long lastClickTime = 0;
    /**
     * True while a button is slid up and its tutorial is shown. It is flipped only by
     * `animateSlide` and is read by `fadeOutAndSwap`'s delayed callback.
     */
    boolean expanded = false;

    /**
     * Returns true when back was consumed by closing an open panel, using the button remembered in
     * the root view's tag. It returns true whenever `expanded` is set, even if the view or tag is
     * missing and nothing is animated.
     */
    public boolean handleBackPress() {
        if (expanded) {
            if (getView() != null && getView().getTag() != null) {
                animateSlide((View)getView().getTag(), true);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_admin_go).setOnClickListener(this);
        view.findViewById(R.id.btn_employee_go).setOnClickListener(this);
        view.findViewById(R.id.btn_tuto_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rejected clicks return here without touching `lastClickTime`, so a burst of taps cannot
        // keep extending the lockout.
        if (!canClick())
            return;

        switch (v.getId()) {
            case R.id.btn_admin_go:
            case R.id.btn_employee_go:
                // Passing `expanded` as `reverse` makes one button act as a toggle: the first tap
                // (false) opens, and the next tap (true) closes.
                animateSlide(v, expanded);
                break;
            case R.id.btn_tuto_close:
                if (getActivity() != null) {
                    Preferences.getInstance().markTutorialFinished();
                    // The activity is finished before `startActivity`, which still works because
                    // `getActivity()` stays non-null until the fragment is detached.
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
                break;
        }
    }

    /**
     * Accepts a click only if at least 500 ms have passed since the last accepted one. For
     * example, with a click accepted at 1000 ms, a tap at 1300 ms is refused and a tap at 1600 ms
     * is accepted and becomes the new reference.
     */
    private boolean canClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500)
            return false;
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    private void animateSlide(final View v, boolean reverse) {
        // The root view's tag remembers which button moved, so `handleBackPress` can slide the
        // same one back.
        if (getView() != null)
            getView().setTag(v);

        // Toggled before `setSiblingsEnabled`, so siblings are disabled when opening and
        // re-enabled when closing.
        expanded = !expanded;

        setSiblingsEnabled(v, !expanded);

        // Uses integer arithmetic: height minus half the height, plus a quarter of the button
        // height, minus a whole button height for the admin button. For a 1920 px screen and a 200
        // px button, this gives 1920 - 960 + 50 = 1010 for the employee button and 810 for the
        // admin button.
        float targetTranslation = GraphicTools.getDisplayMetrics(getActivity()).heightPixels
                - GraphicTools.getDisplayMetrics(getActivity()).heightPixels / 2 + v.getHeight() / 4
                - (v.getId() == R.id.btn_admin_go ? v.getHeight() : 0);

        // Opening animates `translationY` to minus the target, which moves the button upward.
        // Closing animates to the target plus the current `translationY`, so after an opening to
        // -1010 the result is 1010 + (-1010) = 0, its original place.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "translationY", (reverse ? 1 : -1) * targetTranslation + (reverse ? v.getTranslationY() : 0)).setDuration(500);
        animator1.start();
        long animationDuration = animator1.getDuration();

        // Fade the other buttons out when opening, back in when closing
        if (! reverse) {
            // Siblings fade out at once; the tutorial is swapped in after 500 - 200 = 300 ms,
            // while the slide is still running.
            fadeOutAndSwap(v, animationDuration - 200); // Delay to fade out non-clicked buttons
        } else {
            // The fade-in is posted after 500 - 200 = 300 ms and lasts 200 ms, so it ends together
            // with the 500 ms slide.
            fadeInOthers(v, animationDuration); // Delay to fade in non-clicked buttons
        }
    }

    // Set enabled/disabled for sibling buttons
    private void setSiblingsEnabled(View selectedButton, boolean enabled) {
        // Only direct children of the root are touched. `FrameLayout` children are skipped so that
        // the container for the child tutorial is never disabled.
        if (getView() != null) {
            ViewGroup parent = (ViewGroup) getView();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (view != selectedButton && ! (view instanceof FrameLayout)) {
                    view.setEnabled(enabled);
                }
            }
        }
    }

    // Fade in non-clicked buttons
    private void fadeInOthers(final View selectedButton, long duration) {
        // Removes the child tutorial by its tag, using `fade_out` for all four animation slots,
        // before the button slides back.
        if (getChildFragmentManager().findFragmentByTag("main_fragment") != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_out,
                            android.R.anim.fade_out, android.R.anim.fade_out, android.R.anim.fade_out)
                    .remove(getChildFragmentManager().findFragmentByTag("main_fragment"))
                    .commit();
        }

        // The runnable checks `getView()` because the fragment's view may be gone by the time the
        // delay ends.
        new Handler().postDelayed(() -> {
            if (getView() != null) {
                ViewGroup parent = (ViewGroup) getView();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View view = parent.getChildAt(i);
                    if (view != selectedButton && !(view instanceof FrameLayout)) { // Skip FrameLayout and the clicked button
                        view.animate().alpha(1f).setDuration(200).start();
                    }
                }
            }
        }, duration - 200);
    }

    private void fadeOutAndSwap(final View selectedButton, long duration) {
        if (getView() != null) {
            ViewGroup parent = (ViewGroup) getView();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (view != selectedButton && !(view instanceof FrameLayout)) { // Skip FrameLayout and the clicked button
                    view.animate().alpha(0f).setDuration(200).start();
                }
            }
        }

        // The Handler is created on the calling thread, which is the main thread here. The
        // callback adds nothing once back has closed the panel or the fragment has gone.
        new Handler().postDelayed(() -> {
            if (!expanded || !isAdded()) return;
            // Type comes from the clicked button's id: `Admin` for `btn_admin_go`, `Employee`
            // otherwise. The "main_fragment" tag is what `fadeInOthers` looks up to remove it.
            getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down,
                        R.anim.slide_in_up, R.anim.slide_out_down)
                .replace(R.id.parentFrameLayout,
                        TutoFragment.newInstance(selectedButton.getId() == R.id.btn_admin_go ? TutoFragment.TutoType.Admin : TutoFragment.TutoType.Employee), "main_fragment")
                .commit();
        }, duration);
    }
}
