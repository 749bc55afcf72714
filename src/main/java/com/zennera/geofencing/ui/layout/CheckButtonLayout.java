/*
 * Wires a check button to one Action: a long press, or a finished swipe dismissal through the
 * inner SwipeCallbacks, passes the touched view to action via ListenerExecutor.invokeSingle.
 * SwipeCallbacks works on the views held in the public fields, tinting container by swipe
 * direction and flashing icon with a check or uncheck animation when a swipe ends.
 */
package com.zennera.geofencing.ui.layout;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.zennera.geofencing.R;
import com.zennera.geofencing.lib_external.views.swipe.DismissPosition;
import com.zennera.geofencing.lib_external.views.swipe.SwipeDismissTouchListener;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Function;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;

public class CheckButtonLayout implements View.OnLongClickListener{

    public Button button;
    public ImageView icon;
    public View container;
    public Action action;

    @Override
    public boolean onLongClick(View v) {
        ListenerExecutor.invokeSingle(action, v);
        // Returning true marks the long press as consumed, so no ordinary click follows it.
        return true;
    }

    private class SwipeCallbacks implements SwipeDismissTouchListener.Callbacks {

        CheckButtonLayout layout;
        private Function canDismiss;
        private Function isChecked;

        @Override
        public boolean shouldDismiss(View v, Object t, DismissPosition position) {
            // canDismiss receives the swipe position and must return a Boolean; the cast unboxes
            // it, so a null or non-Boolean result throws.
            return (boolean) canDismiss.apply(position);
        }

        @Override
        public void onSwipeCancelled() {

        }

        @Override
        public void onSwipe(View view, Object token, DismissPosition position) {
            // Only RIGHT gives green; LEFT and any other position give red.
            int color = position == DismissPosition.RIGHT ? R.color.green : R.color.red;
            layout.container.setBackgroundResource(color);
        }

        @Override
        public void onSwipeFinished() {

            final Animation unCheck = AnimationUtils.loadAnimation(layout.button.getContext(), R.anim.appear_disappear);
            final Animation check = AnimationUtils.loadAnimation(layout.button.getContext(), R.anim.appear);

            layout.icon.setVisibility(View.VISIBLE);

            // isChecked is called with null, and its Boolean picks the icon and animation: appear
            // for checked, appear_disappear for unchecked.
            if((boolean) isChecked.apply(null)){
                layout.icon.setImageResource(R.drawable.ic_check);
                layout.icon.startAnimation(check);
            }else {
                layout.icon.setImageResource(R.drawable.ic_uncheck);
                layout.icon.startAnimation(unCheck);
            }

            // hide the icon again once the animation has played
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs after the check animation's duration in both branches, on a Handler
                    // bound to the calling thread's looper.
                    layout.icon.setVisibility(View.INVISIBLE);
                }
            }, check.getDuration());

        }

        @Override
        public void onDismiss(View v, Object t, DismissPosition position) {
            // Dismissal fires the same action as a long press, with the swiped view as the
            // argument.
            ListenerExecutor.invokeSingle(layout.action, v);
        }

    }


}
