/*
 * Screen for viewing, clearing and emailing the LoggerService log file. Clicks go through onClick.
 * Send reads the whole log and opens an email intent, with optional feedback and device
 * information. Clear empties the file and the list. The refresh button toggles a list that shows
 * about the first 30 KB of log lines. Tapping a line opens a dialog that shows the line
 * reformatted for reading.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zennera.geofencing.lib_zennera.R;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Dialogs;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Intents;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.PhoneTools;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.androidz.ui.layout.viewholders.LogActivityViewHolder;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;

import java.util.Scanner;

public class LogActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LogActivityViewHolder viewHolder;
    private ArrayAdapter adapter;

    /**
     * onCreate shows the appName extra in the status text when it is present.
     */
    public static void start(Context context, String appName) {

        Intent intent = new Intent(context, LogActivity.class);
        intent.putExtra("appName", appName);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_button:
                sendLog();
                break;
            // Besides emptying the file, this hides the list and resets the toggle label, so the
            // next toggle reloads from the emptied file.
            case R.id.clear_button:
                Toast.makeText(this, LoggerService.getInstance().clearLog() ? "Log file cleared" : "failed", Toast.LENGTH_SHORT).show();
                adapter.clear();
                viewHolder.logList.setVisibility(View.GONE);
                viewHolder.showHideButton.setText("Show");
                break;
            case R.id.refresh_button:
                toggleLogView();
                break;
        }
    }


    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    private void setProgressVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void sendLog() {

        setProgressVisible(true);
        // Creating the LoggerService here when needed keeps the getInstance call below from
        // throwing if this screen opens before the logger was set up.
        LoggerService.init(this);
        // A limit of 0 reads the whole file. The callback arrives on the main thread, so it can
        // touch views directly.
        LoggerService.getInstance().readLog(0, new Action<String>() {
            @Override
            public void accept(String log) {
                setProgressVisible(false);
                // Device information from PhoneTools goes in front of the log, and the feedback
                // step below then goes in front of both.
                if (viewHolder.phoneInfoCheckBox.isChecked()) {
                    log = "Phone Information : \n" + PhoneTools.getDeviceInfo(false) + "\n\nLog Start : " + log;
                }
                // Non-empty feedback is placed above everything.
                if (viewHolder.feedbackInput.getText().length() > 0) {
                    log = "Feedback :\n" + viewHolder.feedbackInput.getText().toString() + "\n\n" + log;
                }
                Intent i = Intents.createEmailIntent("support@app.example", "Sample App Log", log, "Sample App");
                startActivityForResult(i, 5761);
            }
        });

    }

    /**
     * Needs LoggerService to be initialised already, since getInstance throws otherwise. Showing
     * the list reads from the start of the file and stops after the line that passes 30720
     * characters, then adds each line as a list item. Hiding the list empties the adapter, so the
     * next show reloads fresh text.
     */
    private void toggleLogView() {

        if (viewHolder.logList.getVisibility() == View.GONE) {
            viewHolder.logList.setVisibility(View.VISIBLE);
            viewHolder.showHideButton.setText("Hide");
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            LoggerService.getInstance().readLog(30, new Action<String>() {
                @Override
                public void accept(String text) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    Scanner scanner = new Scanner(text);
                    while (scanner.hasNextLine()) {
                        adapter.add(scanner.nextLine());

                    }
                }
            });

        } else {
            viewHolder.showHideButton.setText("Show");
            viewHolder.logList.setVisibility(View.GONE);
            adapter.clear();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        viewHolder = new LogActivityViewHolder(findViewById(R.id.layout));
        viewHolder.sendButton.setOnClickListener(this);
        viewHolder.clearButton.setOnClickListener(this);
        viewHolder.logList.setOnItemClickListener(this);
        viewHolder.showHideButton.setOnClickListener(this);
        adapter = new ArrayAdapter(this, R.layout.log_item, R.id.logText);
        viewHolder.logList.setAdapter(adapter);
        if (getIntent().getStringExtra("appName") != null) {
            viewHolder.statusText.setText(getIntent().getStringExtra("appName"));
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Dialogs dialogs = new Dialogs(this);
        String msg = (String) adapter.getItem(position);
        // Pretty-prints JSON-like text: quotes and backslashes are dropped, a line break and a tab
        // follow each { and each comma, and } moves to its own line. For example {"a":1,"b":2}
        // shows as {, then tab a:1,, then tab b:2, then }. The title numbers lines from 1.
        msg = msg.replace("\"", "").replace("{", "{\n\t").replace("\\","").replace(",", ",\n\t").replace("}", "\n}");
        dialogs.show(new AlertDialog.Builder(this).setMessage(msg).setTitle("Log line : " + (position + 1)).create());
    }
}
