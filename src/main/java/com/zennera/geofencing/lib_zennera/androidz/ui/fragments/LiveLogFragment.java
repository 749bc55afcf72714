/*
 * Shows log lines live as LoggerService produces them. onCreate registers the fragment as the log
 * listener and creates the adapter. Each accept call posts its line onto the UI thread and appends
 * it to the adapter behind the list. Tapping a line shows it reformatted in a dialog, and tapping
 * the header image opens LogActivity. Background colours come from Preferences color1, with a
 * different fallback for the line view and for the list.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.lib_zennera.R;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Dialogs;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.GraphicTools;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.androidz.ui.activities.LogActivity;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action2;

public class LiveLogFragment extends Fragment implements
        Action2<LoggerService.LogType, String>,
        AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Holds every line received since onCreate as a String. Nothing here removes lines.
     */
    private ArrayAdapter logAdapter;

    public static LiveLogFragment newInstance() {
        return new LiveLogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoggerService.init(getActivity());
        LoggerService.getInstance().setLogListener(this);

        // Made in onCreate, before any view exists, so accept can add lines even while the view
        // is gone.
        logAdapter = new ArrayAdapter(getActivity(), R.layout.azd_rw_simple_list_item_1, R.id.txt_log_line);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.azd_fragment_log, container, false);

        view.findViewById(R.id.img_live_to_log).setOnClickListener(this);

        ListView liveLogListView = (ListView) view.findViewById(R.id.lv_live_log);
        liveLogListView.setOnItemClickListener(this);

        TextView txt_log_line = (TextView) view.findViewById(R.id.txt_log_line);
        // Sets the log line text to white.
        txt_log_line.setTextColor ( Color.parseColor("#ffffff") );

        // Falls back to FF305180 when color1 cannot be parsed; the list below uses FF005FC5
        // instead.
        txt_log_line.setBackgroundColor(
                GraphicTools.parseColorOrDefault(
                        Preferences.getInstance().getColor1(),
                        "FF305180")

        );

        liveLogListView.setBackgroundColor(
                GraphicTools.parseColorOrDefault(
                        Preferences.getInstance().getColor1(),
                        "FF005FC5")
        );

        liveLogListView.setAdapter(logAdapter);
        return view;
    }

    @Override
    public void accept(final LoggerService.LogType logType, final String logLine) {
        // getActivity is null while the fragment is detached, and any line arriving then is
        // dropped. The add is posted to the UI thread because the adapter updates the list view.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (logAdapter != null) {
                        logAdapter.add(logLine);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Every click, on the only view given this listener, opens LogActivity with the fixed name
        // GeoFencingTrack.
        LogActivity.start(getActivity(), "GeoFencingTrack");
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Dialogs dialogs = new Dialogs(getActivity());
        // Turns a JSON-like line into an indented block, for example {"a":1,"b":2} becomes {, then
        // a tab and a:1, then a tab and b:2, then } on separate lines. Commas inside values are
        // split too, and only literal backslashes are removed; the inserted newlines and tabs
        // remain.
        String logLine = ((String) logAdapter.getItem(position))
                .replace("\"", "")
                .replace("{", "{\n\t")
                .replace("\\", "")
                .replace(",", ",\n\t")
                .replace("}", "\n}");
        AlertDialog logDialog = new AlertDialog.Builder(getActivity())
                .setMessage(logLine)
                .setTitle("Log line : " + (position + 1))
                .create();
        dialogs.show(logDialog);
    }
}
