/*
 * Looks up each part of the status layout once from a root view, so StateFragmentView can bind
 * properties and listeners to final fields.
 */
package com.zennera.geofencing.ui.layout.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennera.geofencing.R;

/**
 * Holds the views of the status fragment layout.
 */
public class StateFragmentViewHolder {

    // region UI
    public final RelativeLayout root;
    public final LinearLayout buttonBar;
    public final TextView titleView;
    public final TextView messageText;
    public final Button swipeButton;
    public final Button primaryButton;
    public final ImageView iconImage;
    public final ImageButton closeButton;
    // endregion



    public StateFragmentViewHolder(View view) {
        root = view.findViewById(R.id.root);
        buttonBar = view.findViewById(R.id.buttonBar);
        // Field names differ from the layout ids: titleView is found under R.id.title and
        // messageText under R.id.text.
        titleView = view.findViewById(R.id.title);
        messageText = view.findViewById(R.id.text);
        swipeButton = view.findViewById(R.id.swipeButton);
        iconImage = view.findViewById(R.id.iconImage);
        primaryButton = view.findViewById(R.id.primaryButton);
        // The close control is an ImageButton while swipe and primary are plain Buttons.
        // StateFragmentView relies on these ids matching those in its onClick switch.
        closeButton = view.findViewById(R.id.closeButton);
    }
}
