/*
 * Connects a status layout to observable values and tap or swipe callbacks. The constructor builds
 * the view holder and a fresh ViewProperty, attaches a swipe-dismiss touch listener to the swipe
 * button and this object as click listener for three views, then binds a change listener to each
 * property. After that, callers change the layout by setting values on `properties`, and each
 * listener pushes the new value into its view. Actions supplied through the setters are looked up
 * only when an event arrives, so they can be set or replaced at any time after construction.
 */
package com.zennera.geofencing.ui.layout.fragment_status_layout;

import android.view.View;

import com.zennera.geofencing.R;
import com.zennera.geofencing.lib_external.views.swipe.DismissPosition;
import com.zennera.geofencing.lib_external.views.swipe.SwipeDismissTouchListener;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AnimationTools;
import com.zennera.geofencing.lib_zennera.javaz.implementation.SimpleProperty;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.ui.layout.viewholders.StateFragmentViewHolder;

/**
 * One onClick serves the icon, primary and close views, which are told apart by view id.
 */
public class StateFragmentView implements View.OnClickListener {

    // region VIEW_HOLDER
    public final StateFragmentViewHolder viewHolder;
    // endregion



    // region PROPERTIES
    public final ViewProperty properties;
    // endregion



    // region LISTENERS
    private Action swipeAction;
    /**
     * Each action stays null until its setter runs, and onClick hands whatever is stored, null
     * included, to ListenerExecutor.invokeSingle.
     */
    private Action closeAction;
    private Action iconAction;
    private Action primaryAction;
    // endregion



    // region CONSTRUCTORS
    public StateFragmentView(View view) {
        // Assign UI elements:
        //------------------------------------------------------------------------
        viewHolder = new StateFragmentViewHolder(view);

        // Initialize ViewProperty:
        //------------------------------------------------------------------------
        properties = new ViewProperty();

        // Initialize Button:
        //------------------------------------------------------------------------
        viewHolder.swipeButton.setOnTouchListener(
            new SwipeDismissTouchListener(
                viewHolder.swipeButton,
                null,
                new SwipeButtonCallbacks()
            )
        );

        // Buttons Listener:
        //------------------------------------------------------------------------
        viewHolder.iconImage.setOnClickListener(this);
        // The swipe button is not registered here; it receives only the touch listener above, so a
        // plain tap on it reaches none of these actions.
        viewHolder.primaryButton.setOnClickListener(this);
        viewHolder.closeButton.setOnClickListener(this);

        // Bind Properties:
        //------------------------------------------------------------------------
        bindProperties();
    }
    // endregion



    // region SETTERS
    public void setSwipeAction(Action swipeAction) {
        // Read only when a swipe completes in SwipeButtonCallbacks.onDismiss, so a later call
        // replaces the action used by the next dismissal.
        this.swipeAction = swipeAction;
    }

    public void setCloseAction(Action closeAction) {
        // Looked up by onClick at the moment the close button is tapped.
        this.closeAction = closeAction;
    }

    public void setIconAction(Action iconAction) {
        // Looked up by onClick at the moment the icon is tapped.
        this.iconAction = iconAction;
    }

    public void setPrimaryAction(Action primaryAction) {
        // Looked up by onClick at the moment the primary button is tapped.
        this.primaryAction = primaryAction;
    }
    // endregion



    // region OTHERS
    private void bindProperties() {
        // Message Text:
        //------------------------------------------------------------------------
        properties.message.setChangeListener(new SimpleProperty.PropertyChangeListener<String>() {
            @Override
            public void onChanged(String oldValue, String newValue) {
                // A null or empty message sets GONE so the text takes no space. Otherwise the view
                // is made visible, a 300 ms fade-in starts, and then the text is set.
                if (newValue == null || newValue.isEmpty()) {
                    viewHolder.messageText.setVisibility(View.GONE);
                } else {
                    viewHolder.messageText.setVisibility(View.VISIBLE);
                    AnimationTools.fadeIn(viewHolder.messageText, 300);
                    viewHolder.messageText.setText(newValue);
                }
            }
        });

        // Layout Background Color:
        //------------------------------------------------------------------------
        properties.backgroundColor.setChangeListener(new SimpleProperty.PropertyChangeListener<Integer>() {
            @Override
            public void onChanged(Integer oldValue, Integer newValue) {
                // newValue must be non-null, because it is unboxed to the int argument of
                // setBackgroundColor.
                viewHolder.root.setBackgroundColor(newValue);
            }
        });

        // Message Text Color:
        //------------------------------------------------------------------------
        properties.textColor.setChangeListener(new SimpleProperty.PropertyChangeListener<Integer>() {
            @Override
            public void onChanged(Integer oldValue, Integer newValue) {
                // As with the background, the Integer is unboxed, so a null value cannot be
                // applied.
                viewHolder.messageText.setTextColor(newValue);
            }
        });

        // Icon Visibility:
        //------------------------------------------------------------------------
        properties.iconVisible.setChangeListener(new SimpleProperty.PropertyChangeListener<Boolean>() {
            @Override
            public void onChanged(Boolean oldValue, Boolean newValue) {
                // True shows the icon and false uses GONE so the layout closes the gap. A null
                // Boolean would fail when it is unboxed in the condition.
                viewHolder.iconImage.setVisibility(newValue ? View.VISIBLE : View.GONE);
            }
        });

        // Swipe Button Visibility:
        //------------------------------------------------------------------------
        properties.swipeButtonVisible.setChangeListener(new SimpleProperty.PropertyChangeListener<Boolean>() {
            @Override
            public void onChanged(Boolean oldValue, Boolean newValue) {
                // Same true/false mapping as the icon; a swipe dismissal also hides this button
                // directly in onDismiss.
                viewHolder.swipeButton.setVisibility(newValue ? View.VISIBLE : View.GONE);
            }
        });

        // Primary Button Visibility:
        //------------------------------------------------------------------------
        properties.primaryButtonVisible.setChangeListener(new SimpleProperty.PropertyChangeListener<Boolean>() {
            @Override
            public void onChanged(Boolean oldValue, Boolean newValue) {
                // Same true/false mapping, applied to the primary button.
                viewHolder.primaryButton.setVisibility(newValue ? View.VISIBLE : View.GONE);
            }
        });

        // Close Button Visibility:
        //------------------------------------------------------------------------
        properties.closeButtonVisible.setChangeListener(new SimpleProperty.PropertyChangeListener<Boolean>() {
            @Override
            public void onChanged(Boolean oldValue, Boolean newValue) {
                // Same true/false mapping, applied to the close button.
                viewHolder.closeButton.setVisibility(newValue ? View.VISIBLE : View.GONE);
            }
        });
    }
    // endregion



    // region OVERRIDES
    @Override
    public void onClick(View view) {
        Action action = null;

        // Only the three registered ids map to an action. Any other id returns before invoking
        // anything, and the clicked view is passed to the chosen action.
        switch (view.getId()) {
            case R.id.closeButton:
                action = closeAction;
                break;
            case R.id.iconImage:
                action = iconAction;
                break;
            case R.id.primaryButton:
                action = primaryAction;
                break;
            default:
                return;
        }

        // Invoke the action:
        //------------------------------------------------------------------------
        ListenerExecutor.invokeSingle(action, view);
    }
    // endregion



    // region INNER CLASSES
    private class SwipeButtonCallbacks implements SwipeDismissTouchListener.Callbacks {
        /**
         * Only onDismiss does work. The other callbacks are empty, and onBeforeDismiss returns
         * false for every swipe.
         */
        @Override
        public boolean onBeforeDismiss(View view, Object token, DismissPosition dismissPosition) {
            return false;
        }
        @Override
        public void onSwipeStart() {}
        @Override
        public void onDismissCancel(View view, Object token, DismissPosition dismissPosition) {}
        @Override
        public void onDismiss(View view, Object token, DismissPosition dismissPosition) {
            // The button is hidden before the action runs, so the action sees it gone and must set
            // swipeButtonVisible to show it again.
            viewHolder.swipeButton.setVisibility(View.GONE);
            // The swipe action receives the DismissPosition reported for this dismissal rather
            // than the view.
            ListenerExecutor.invokeSingle(swipeAction, dismissPosition);
        }
        @Override
        public void onSwipeEnd() {}
    }
    // endregion
}
