/*
 * Plays a one-time intro animation on the login screen and then hands control back through a
 * callback. After a 1.5 s wait the logo shrinks and moves down. 0.4 s later the main container
 * becomes visible and fades in over 0.7 s. The callback runs once that fade's duration has passed.
 * startLoginAnimation posts the sequence onto the root view's queue. The animationStarted flag
 * then makes any repeated start do nothing. The nested Handlers are created with the no-argument
 * constructor inside UI-thread callbacks, so they post back to that same looper.
 */
package com.zennera.geofencing.ui.other;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.zennera.geofencing.R;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.GraphicTools;
import com.zennera.geofencing.ui.layout.viewholders.LoginActivityViewHolder;

public class LoginAnimator {

    private Activity activity;
    private LoginActivityViewHolder viewHolder;
    /**
     * Set when the intro begins, and no shown code clears it, so one instance plays its animation
     * at most once.
     */
    boolean animationStarted = false;

    public LoginAnimator(LoginActivityViewHolder vh, Activity activity) {
        this.viewHolder = vh;
        this.activity = activity;
    }

    public void startLoginAnimation(Runnable onComplete) {
        viewHolder.rootView.post(() -> {
            playIntroAnimation(viewHolder.rootView, () -> {
                // The completion callback is skipped when the activity passed to the constructor
                // was null.
                if (activity == null) return;
                resetState();
                if (onComplete != null) {
                    onComplete.run();
                }
            });
        });
    }

    private void playIntroAnimation(final View newRootView, final Runnable onFinished) {
        if (animationStarted) return;

        this.animationStarted = true;

        // metrics.ydpi below is used as a pixel offset for the logo. For example, a ydpi of 440
        // moves it down 440 px, about one inch on that screen.
        final DisplayMetrics metrics = GraphicTools.getDisplayMetrics(activity);
        // Step 1: Wait, then shrink the logo and shift it
        new Handler().postDelayed(new Runnable() {
            // scaleXBy and scaleYBy add to the current scale, so a logo at 1.0 ends at 0.4 of its
            // size after 600 ms.
            @Override
            public void run() {
                // Shrink the logo and shift it vertically

                viewHolder.logoImage.animate()
                        .scaleYBy(-0.6f)
                        .scaleXBy(-0.6f)
                        .translationY(metrics.ydpi)
                        .setDuration(600)
                        .start();

                // Step 2: Fade in the rest of the layout after a short delay
                Handler h = new Handler();
                // This 400 ms delay is counted from the start of the shrink, so the fade begins
                // while the 600 ms shrink is still running.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final View mainContent = newRootView.findViewById(R.id.mainContainer);
                        // The container must be made visible before the fade starts, because a
                        // view that is not visible is not drawn.
                        mainContent.setVisibility(View.VISIBLE);

                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                        fadeIn.setDuration(700);
                        // setFillAfter keeps the final alpha of 1.0 after the animation ends, so
                        // the content stays opaque.
                        fadeIn.setFillAfter(true);
                        // The callback is posted after the fade's 700 ms, so it fires about 1500 +
                        // 400 + 700 = 2600 ms after the intro was scheduled.
                        mainContent.startAnimation(fadeIn);

                        // After fade-in completes, run the completion callback
                        new Handler().postDelayed(onFinished, fadeIn.getDuration());

                    }
                }, 400);
            }
        }, 1500);


    }


    public void stop() {
    }


    private void resetState() {
    }
}
