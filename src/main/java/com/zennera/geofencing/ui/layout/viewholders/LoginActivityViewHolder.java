/*
 * Looks up the login screen's views once from its root and keeps them as final fields: selector
 * spinner, input field with a toggle button, submit button, logo, title, message and link texts,
 * and two progress bars with separate ids.
 */
package com.zennera.geofencing.ui.layout.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennera.geofencing.R;

public class LoginActivityViewHolder {

    // region UI
    public final View rootView;
    public final Spinner spinner;
    public final EditText inputField;
    public final ImageButton toggleButton;
    public final Button submitButton;
    public final ImageView logoImage;
    public final ProgressBar progressBar;

    public final TextView titleText;
    public final TextView messageText;
    public final TextView linkText;

    /**
     * A second progress indicator, looked up from its own id loadingBar, separate from
     * progressBar.
     */
    public final ProgressBar loadingBar;
    // endregion



    public LoginActivityViewHolder(View view) {
        // The root is kept as passed, so callers can reach the whole layout as well as the child
        // views found inside it.
        this.rootView = view;
        this.spinner = view.findViewById(R.id.spinner);
        this.inputField = view.findViewById(R.id.inputField);
        this.toggleButton = view.findViewById(R.id.toggleButton);
        this.submitButton = view.findViewById(R.id.submitButton);
        this.logoImage = view.findViewById(R.id.logoImage);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.titleText = view.findViewById(R.id.titleText);
        this.messageText = view.findViewById(R.id.messageText);
        this.loadingBar = view.findViewById(R.id.loadingBar);
        // Any of these ids absent from the layout leaves the matching field null, because
        // findViewById returns null when nothing matches.
        this.linkText = view.findViewById(R.id.linkText);
    }
}
