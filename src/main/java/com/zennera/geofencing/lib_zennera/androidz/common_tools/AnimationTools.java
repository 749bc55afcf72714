/*
 * Fades a view in, or shows or hides it with a 250 ms fade. Both methods start an AlphaAnimation
 * with a decelerating interpolator on the view. animateVisibility sets the view's visibility
 * before the fade starts and attaches an AfterAnimation listener built from the same arguments.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class AnimationTools {
    public enum AnimationType{
        FADE
    }

    /**
     * duration is in milliseconds. The view's visibility is not changed, so a view that is hidden
     * stays hidden.
     */
    public static void fadeIn(View v,int duration){
        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(duration);
        v.startAnimation(fadeInAnimation);
    }

    /**
     * When visible is false, the visibility argument is the state applied, such as View.GONE or
     * View.INVISIBLE. A type with no matching case does nothing.
     */
    public  static void animateVisibility(View v, boolean visible, AnimationType type,int visibility){
        switch (type){

            case FADE:
                // Visibility changes first. The alpha then runs from 0 to 1 when showing and from
                // 1 to 0 when hiding.
                if (visible){
                    v.setVisibility(View.VISIBLE);
                }
                else{
                    v.setVisibility(visibility);
                }

                Animation animation =
                        (visible)?new AlphaAnimation(0,1F):new AlphaAnimation(1F,0);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setDuration(250);
                animation.setAnimationListener(new AfterAnimation(v, visible, visibility));
                v.startAnimation(animation);
                break;


        }
    }

    private static class AfterAnimation implements Animation.AnimationListener{
        private View view;
        private boolean visible;
        private int visibility;

        public AfterAnimation(View view, boolean visible, int visibility) {
            this.view = view;
            this.visible = visible;
            this.visibility = visibility;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }


}
