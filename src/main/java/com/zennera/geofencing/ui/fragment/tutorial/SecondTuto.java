/*
 * A tutorial page that shows a GIF and a label, each picked by the tutorial type passed in through
 * `newInstance`. A click looks up a `TutoFragment` tagged "main_fragment" in the parent fragment
 * manager and, if one is found, asks it to advance one page.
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

public class SecondTuto extends Fragment implements View.OnClickListener{
    private TutoFragment.TutoType tutoType;

    /**
     * Keeps the type in the argument bundle under "type", so it survives recreation of the
     * fragment; `onCreate` reads it back under that key.
     */
    public static SecondTuto newInstance(TutoFragment.TutoType tutoType) {
        Bundle args = new Bundle();
        args.putSerializable("type", tutoType);
        SecondTuto fragment = new SecondTuto();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through `newInstance`; without an argument bundle this read has
        // nothing to work on.
        tutoType = (TutoFragment.TutoType) getArguments().getSerializable("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto_second, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextGif page = new TextGif(view);
        // Only `Employee` selects the employee drawable and label; any other value, including a
        // missing type, falls to the admin ones.
        page.setGifImage(tutoType == TutoFragment.TutoType.Employee ? R.drawable.tracking_second_guide_employee: R.drawable.tracking_second_guide_admin);
        page.setLabel(tutoType == TutoFragment.TutoType.Employee ? getActivity().getString(R.string.tracking_second_page_tuto_employee_label) : getActivity().getString(R.string.tracking_second_page_tuto_admin_label));
    }

    @Override
    public void onClick(View v) {
        // When no `TutoFragment` is found under "main_fragment" in that manager, `find` gives null
        // and the click is ignored.
        TutoFragment tutoFragment = TutoFragment.find(getParentFragmentManager());
        if (tutoFragment != null)
            tutoFragment.nextPage();
    }
}
