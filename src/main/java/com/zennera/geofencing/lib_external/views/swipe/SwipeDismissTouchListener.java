package com.zennera.geofencing.lib_external.views.swipe;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets one view be swiped away horizontally. A swipe past half the view's width, or a fling,
 * dismisses it toward that side; a shorter swipe slides it back. The view is put back in place
 * after the dismiss, so its owner can show it again.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * Both method sets are in use (the status panel and the check button), so every method but
     * onDismiss has an empty default.
     */
    public interface Callbacks {
        /** Called when a dismiss is decided; the result does not stop it. */
        default boolean onBeforeDismiss(View view, Object token, DismissPosition position) { return true; }
        /** May refuse a dismiss toward this side. */
        default boolean shouldDismiss(View view, Object token, DismissPosition position) { return true; }
        default void onSwipeStart() {}
        /** Called on each move of a swipe, with the side it currently leans to. */
        default void onSwipe(View view, Object token, DismissPosition position) {}
        default void onDismissCancel(View view, Object token, DismissPosition position) {}
        default void onSwipeCancelled() {}
        void onDismiss(View view, Object token, DismissPosition position);
        /** Called last, after the dismiss or the slide back. */
        default void onSwipeEnd() {}
        default void onSwipeFinished() {}
    }

    private final View view;
    private final Object token;
    private final Callbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final long animationTime;

    private float downX;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, Object token, Callbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        this.slop = configuration.getScaledTouchSlop();
        // Only fast flicks count as a fling: 16 times the system minimum, e.g. 50 px/s becomes
        // 800.
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        // Both the dismiss and the slide back last this long.
        this.animationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates, so moving the view does not shift the measured offset.
                downX = event.getRawX();
                swiping = false;
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                // false leaves the down to the view. Later events only reach this listener if the
                // view consumes the down, as a clickable view does.
                return false;

            case MotionEvent.ACTION_MOVE: {
                // No down was seen for this gesture.
                if (velocityTracker == null) return false;
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // A move within the touch slop still counts as a tap.
                if (!swiping && Math.abs(deltaX) > slop) {
                    swiping = true;
                    // Stops a parent, such as a scrolling list, from taking the gesture over.
                    if (view.getParent() != null) view.getParent().requestDisallowInterceptTouchEvent(true);
                    // Cancel the pressed state, so no click or long press follows the swipe.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                    callbacks.onSwipeStart();
                }
                if (!swiping) return false;
                view.setTranslationX(deltaX);
                // The view fades out by half its width: at width 400, an offset of 100 gives 0.5
                // and 200 gives 0. The max(1, ...) avoids dividing by zero before layout.
                view.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / Math.max(1, view.getWidth())));
                callbacks.onSwipe(view, token, toPosition(deltaX));
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) return false;
                boolean wasSwiping = swiping;
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // A fling must be fast, mostly horizontal and in the direction of the drag.
                boolean fling = Math.abs(velocityX) >= minFlingVelocity
                        && Math.abs(velocityX) > Math.abs(velocityTracker.getYVelocity())
                        && (velocityX > 0) == (deltaX > 0);
                // The tracker is freed before the early return, so a tap also releases it.
                velocityTracker.recycle();
                velocityTracker = null;
                swiping = false;
                if (!wasSwiping) return false;

                DismissPosition position = toPosition(deltaX);
                // A cancelled gesture never dismisses. At width 400, the offset must exceed 200
                // px.
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && (Math.abs(deltaX) > view.getWidth() / 2f || fling)
                        && callbacks.shouldDismiss(view, token, position);
                if (dismiss) {
                    // The result is ignored.
                    callbacks.onBeforeDismiss(view, token, position);
                    view.animate()
                            .translationX(deltaX > 0 ? view.getWidth() : -view.getWidth())
                            .alpha(0f)
                            .setDuration(animationTime)
                            .withEndAction(() -> {
                                callbacks.onDismiss(view, token, position);
                                // The view is put back only after onDismiss, so the owner can hide
                                // it there first.
                                view.setTranslationX(0f);
                                view.setAlpha(1f);
                                end();
                            });
                } else {
                    view.animate().translationX(0f).alpha(1f).setDuration(animationTime);
                    // These callbacks and end() run as the slide-back animation starts.
                    callbacks.onDismissCancel(view, token, position);
                    callbacks.onSwipeCancelled();
                    end();
                }
                return true;
            }
        }
        return false;
    }

    private void end() {
        callbacks.onSwipeEnd();
        callbacks.onSwipeFinished();
    }

    private static DismissPosition toPosition(float deltaX) {
        return deltaX > 0 ? DismissPosition.RIGHT : DismissPosition.LEFT;
    }
}
