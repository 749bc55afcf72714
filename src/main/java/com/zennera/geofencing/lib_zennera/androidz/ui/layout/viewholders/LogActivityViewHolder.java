/*
 * Looks up the log screen's controls once from an inflated layout and keeps them in final fields
 * for direct access.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.layout.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennera.geofencing.lib_zennera.R;

public class LogActivityViewHolder {
    public final Button sendButton;
    public final Button clearButton;
    public final Button showHideButton;
    public final CheckBox phoneInfoCheckBox;
    public final TextView statusText;
    public final ListView logList;
    public final ProgressBar progressBar;
    public final EditText feedbackInput;

    /**
     * Each cast throws ClassCastException if the view with that id is of another type, and a field
     * stays null if its id is absent from the layout.
     */
    public LogActivityViewHolder(final View layoutview) {
        this.sendButton = (Button)layoutview.findViewById(R.id.send_button);
        this.clearButton = (Button)layoutview.findViewById(R.id.clear_button);
        // Some fields read ids under other names: showHideButton uses refresh_button,
        // phoneInfoCheckBox uses auto_scroll and feedbackInput uses input_filter.
        this.showHideButton = (Button)layoutview.findViewById(R.id.refresh_button);
        this.phoneInfoCheckBox = (CheckBox)layoutview.findViewById(R.id.auto_scroll);
        this.statusText = (TextView)layoutview.findViewById(R.id.status_text);
        this.logList = (ListView)layoutview.findViewById(R.id.log_list);
        this.progressBar = (ProgressBar)layoutview.findViewById(R.id.progress_bar);
        this.feedbackInput = (EditText)layoutview.findViewById(R.id.input_filter);
    }
}
