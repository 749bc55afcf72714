/*
 * A tutorial page that shows a GIF and a label, each picked by the tutorial type passed in through
 * `newInstance`. A click looks up a `TutoFragment` tagged "main_fragment" in this fragment's
 * parent fragment manager and, if one is found, asks it to move to the next page.
 */
package com.zennera.geofencing.ui.fragment.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ui.layout.TextGif;

public class FirstTuto extends Fragment implements View.OnClickListener{
    private TutoFragment.TutoType tutoType;

    /**
     * Stores the type in the argument bundle under "type" rather than in a field, so the value
     * survives when the system recreates the fragment. `onCreate` reads it back under the same
     * key.
     */
    public static FirstTuto newInstance(TutoFragment.TutoType tutoType) {
        Bundle args = new Bundle();
        args.putSerializable("type", tutoType);
        FirstTuto fragment = new FirstTuto();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been built through `newInstance`, because a fragment
        // created any other way has no argument bundle to read from.
        tutoType = (TutoFragment.TutoType) getArguments().getSerializable("type");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto_first, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextGif page = new TextGif(view);
        // Any type other than `Employee` gets the admin drawable and label, including a missing
        // type.
        page.setGifImage(tutoType == TutoFragment.TutoType.Employee ? R.drawable.tracking_first_guide_employee: R.drawable.tracking_first_guide_admin);
        page.setLabel(tutoType == TutoFragment.TutoType.Employee ? getActivity().getString(R.string.tracking_first_page_tuto_employee_label) : getActivity().getString(R.string.tracking_first_page_tuto_admin_label));
    }

    @Override
    public void onClick(View v) {
        // `find` returns null when no `TutoFragment` is registered under "main_fragment" in that
        // manager, and in that case the click does nothing.
        TutoFragment tutoFragment = TutoFragment.find(getParentFragmentManager());
        if (tutoFragment != null)
            tutoFragment.nextPage();
    }
}
