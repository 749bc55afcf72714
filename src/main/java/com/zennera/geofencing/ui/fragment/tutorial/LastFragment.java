/*
 * The final tutorial page, which changes what it offers depending on the tutorial type taken from
 * its arguments. For `Employee`, the start button is relabelled, and the go button opens
 * `MainActivity` and finishes the host activity. For `Admin`, the go button opens a web address in
 * another app and a help button is shown. Every click first records the tutorial as finished in
 * `Preferences`.
 */
package com.zennera.geofencing.ui.fragment.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Intents;
import com.zennera.geofencing.ui.activities.MainActivity;

public class LastFragment extends Fragment implements View.OnClickListener {
    private TutoFragment.TutoType tutoType;

    public static LastFragment newInstance(TutoFragment.TutoType tutoType) {
        Bundle args = new Bundle();
        args.putSerializable("type", tutoType);
        LastFragment fragment = new LastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `Preferences` is initialised here with the activity, before `onClick` calls
        // `Preferences.getInstance()`.
        Preferences.init(getActivity());
        tutoType = (TutoFragment.TutoType) getArguments().getSerializable("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto_last, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only employees get the relabelled `btn_start`; for admins it keeps the text from the
        // layout.
        if (tutoType == TutoFragment.TutoType.Employee) {
            Button startButton = view.findViewById(R.id.btn_start);
            startButton.setText(R.string.tracking_last_page_tuto_employee_btn);
        }

        view.findViewById(R.id.btn_go).setOnClickListener(this);
        view.findViewById(R.id.btn_tuto_help).setOnClickListener(this);
        // `INVISIBLE` rather than `GONE` hides the help button for employees while keeping its
        // space, so the layout does not shift.
        view.findViewById(R.id.btn_tuto_help).setVisibility(tutoType == TutoFragment.TutoType.Admin ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The tutorial is marked finished before the id switch, so a click on either button,
        // including help, counts as completing it.
        Preferences.getInstance().markTutorialFinished();
        switch (v.getId()) {
            case R.id.btn_go :
                switch (tutoType) {
                    case Employee :
                        // `MainActivity` is started and then the host activity is finished, so
                        // pressing back does not return to the tutorial.
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        getActivity().finish();
                        break;
                    case Admin :
                        // For admins the host activity is left open, so the user comes back to
                        // this page after the browser.
                        startActivity(Intents.openUrl("https://app.example/"));
                        break;
                }
            break;
            case R.id.btn_tuto_help :
        startActivity(Intents.openUrl("https://www.app.example/tracking/guide/en/home.php"));
                break;
        }
    }
}
