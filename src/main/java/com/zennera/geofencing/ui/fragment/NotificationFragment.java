/*
 * Shows a status notification (title, message, icon and buttons) through a StateFragmentView, with
 * four Action callbacks wired to its controls. NotificationFragmentContextBuilder gathers the host
 * activity, the container id and the actions; build() copies the actions into a new fragment and
 * keeps the builder, which addToActivity and dismiss read for the activity and the container.
 * addToActivity puts the fragment into the container with transitionAnimation and can run a
 * callback once that animation's duration has passed. dismiss removes it with the matching exit
 * animation, and the texts start with defaults that a parcelable passed in the arguments may
 * replace.
 */
package com.zennera.geofencing.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zennera.geofencing.R;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.ui.builders.NotificationFragmentBuilder;
import com.zennera.geofencing.ui.layout.fragment_status_layout.StateFragmentView;

public class NotificationFragment extends Fragment {
    private StateFragmentView stateView;
    /**
     * Stays null unless the fragment came from build(); checkInitialized relies on that to reject
     * fragments created any other way.
     */
    private NotificationFragmentContextBuilder builder;

    /**
     * The setters only store these fields, and onViewCreated is the only place they are passed to
     * the state view, so they must be set before the view is created to take effect.
     */
    private Action secondaryAction;
    private Action tertiaryAction;
    private Action primaryAction;
    private Action quaternaryAction;

    /**
     * Used for both animation slots of the add transaction; getExitAnimation derives the removal
     * animation from it.
     */
    private int transitionAnimation = R.anim.slide_in_top;


    /**
     * Holds the host activity, the actions and the id of the container view the fragment is added
     * to.
     */
    public static class NotificationFragmentContextBuilder {
        private FragmentActivity activity;

        private Action primaryAction;
        private Action secondaryAction;
        private Action tertiaryAction;
        private Action quaternaryAction;

        private int containerId;

        public NotificationFragmentContextBuilder withActivity(FragmentActivity activity) {
            this.activity = activity;
            return this;
        }

        public NotificationFragmentContextBuilder withPrimaryAction(Action action) {
            this.primaryAction = action;
            return this;
        }

        public NotificationFragmentContextBuilder withSecondaryAction(Action action) {
            this.secondaryAction = action;
            return this;
        }
        public NotificationFragmentContextBuilder withTertiaryAction(Action action) {
            this.tertiaryAction = action;
            return this;
        }
        public NotificationFragmentContextBuilder withQuaternaryAction(Action action) {
            this.quaternaryAction = action;
            return this;
        }
        public NotificationFragmentContextBuilder withContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        /**
         * The activity and the container id stay on the builder, and the fragment reaches them
         * through its builder field.
         */
        public NotificationFragment build() {
            NotificationFragment f = new NotificationFragment();
            f.builder = this;

            f.setSecondaryAction(secondaryAction);
            f.setPrimaryAction(primaryAction);
            f.setTertiaryAction(tertiaryAction);
            f.setQuaternaryAction(quaternaryAction);

            return f;
        }
    }
    private void checkInitialized() {
        if(builder == null)
            throw new NullPointerException("notification fragment is not initialized yet call notification.init");
    }

    /**
     * A bottom-in or down-out value gives slide_out_down, a top-in value gives slide_out_top, and
     * any other value keeps the slide_out_top default.
     */
    private int getExitAnimation(){
        int toBeApplied = R.anim.slide_out_top;
        switch (transitionAnimation){
            case R.anim.slide_in_bottom:
            case R.anim.slide_out_down:
                toBeApplied = R.anim.slide_out_down;
                break;
            case R.anim.slide_in_top:
                toBeApplied =  R.anim.slide_out_top;
                break;
        }
        return toBeApplied;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateView = new StateFragmentView(view);
        // The mapping is crossed: secondary goes to the icon, tertiary to the primary button,
        // quaternary to close, and primary to the swipe.
        stateView.setIconAction(secondaryAction);
        stateView.setPrimaryAction(tertiaryAction);
        stateView.setCloseAction(quaternaryAction);
        stateView.setSwipeAction(primaryAction);


        // The defaults are set first, so values applied from the arguments below replace them.
        stateView.viewHolder.titleView.setText(R.string.location_services_disabled);
        stateView.viewHolder.messageText.setText(R.string.empty);

        // The "data" parcelable comes with the arguments that a builder's show sets; a fragment
        // added without them keeps the default texts.
        NotificationFragmentBuilder builder = getArguments() == null ? null : (NotificationFragmentBuilder) getArguments().getParcelable("data");
        if(builder != null)
            NotificationFragmentBuilder.applyTo(this, builder);
    }


    /**
     * Returns a new NotificationFragmentBuilder bound to this fragment.
     */
    public NotificationFragmentBuilder builder() {
        return new NotificationFragmentBuilder(this);
    }
    /**
     * Does nothing while the activity is finishing or when the fragment is not added; otherwise it
     * removes the fragment with the exit animation in both slots.
     */
    public void dismiss() {
        if (builder.activity.isFinishing() || !isAdded()) return;
        FragmentManager fm = builder.activity.getSupportFragmentManager();

        int exitAnimation = getExitAnimation();

        fm .beginTransaction()
                .setCustomAnimations(exitAnimation, exitAnimation)
                .remove(this)
                .commit();
    }
    public StateFragmentView getStateView() {
        return this.stateView;
    }

    public void setTransitionAnimation(int transitionAnimation) {
        this.transitionAnimation = transitionAnimation;
    }

    public void setQuaternaryAction(Action quaternaryAction) {
        this.quaternaryAction = quaternaryAction;
    }

    public void setSecondaryAction(Action secondaryAction) {
        this.secondaryAction = secondaryAction;
    }

    public void setTertiaryAction(Action tertiaryAction) {
        this.tertiaryAction = tertiaryAction;
    }

    public void setPrimaryAction(Action primaryAction) {
        this.primaryAction = primaryAction;
    }

    /**
     * Replaces whatever the container holds under the "notification_container" tag. The commit is
     * asynchronous, so onComplete is not tied to the transaction; it is posted on the current
     * thread's looper after the enter animation's loaded duration, which approximates the end of
     * the slide-in.
     */
    public void addToActivity(Runnable onComplete) {
        checkInitialized();
        if (builder.activity.isFinishing()) return;
        builder.activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(transitionAnimation, transitionAnimation)
                .replace(builder.containerId, this, "notification_container")
                .commit();

        // No callback means there is no delay to schedule.
        if(onComplete == null || builder.activity == null) return;

        Animation animation = AnimationUtils.loadAnimation(builder.activity, transitionAnimation);
        new Handler().postDelayed(onComplete, animation.getDuration());
    }
}
