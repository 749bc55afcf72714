/*
 * Looks up the main screen's views once from its root: action button, icon, progress bar, toolbar
 * and a centred title, plus the root itself as a ViewGroup.
 */
package com.zennera.geofencing.ui.layout.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zennera.geofencing.R;

public class MainActivityViewHolder {

    // region PROPERTIES
    public final Button actionButton;
    public final ImageView iconImage;
    public final ProgressBar progressBar;
    public final TextView titleText;
    public final Toolbar toolbar;
    public final ViewGroup rootLayout;
    // endregion



    public MainActivityViewHolder(View view) {
        actionButton = view.findViewById(R.id.actionButton);
        iconImage = view.findViewById(R.id.iconImage);
        progressBar = view.findViewById(R.id.progressBar);
        toolbar = view.findViewById(R.id.toolbar);
        // The title comes from the centerTitle id, not from the toolbar's own title.
        titleText = view.findViewById(R.id.centerTitle);
        // The cast requires the passed root to be a ViewGroup; any other View throws
        // ClassCastException here.
        rootLayout = (ViewGroup) view;
    }
}
