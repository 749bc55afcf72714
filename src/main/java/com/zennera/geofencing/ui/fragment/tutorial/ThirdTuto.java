/*
 * The third tutorial page, which shows a GIF and a label chosen by the tutorial type stored in its
 * arguments. It wraps its view in a `TextGif` helper to set both once the view exists.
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

public class ThirdTuto extends Fragment implements View.OnClickListener{
    private TutoFragment.TutoType tutoType;

    /**
     * Puts the type into the argument bundle under "type", so the system can recreate the fragment
     * with it; `onCreate` reads the same key.
     */
    public static ThirdTuto newInstance(TutoFragment.TutoType tutoType) {
        Bundle args = new Bundle();
        args.putSerializable("type", tutoType);
        ThirdTuto fragment = new ThirdTuto();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the bundle set by `newInstance`; a fragment made without it has no arguments to
        // read the type from.
        tutoType = (TutoFragment.TutoType) getArguments().getSerializable("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto_third, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextGif page = new TextGif(view);
        page.setGifImage(tutoType == TutoFragment.TutoType.Employee ? R.drawable.tracking_third_guide_employee: R.drawable.tracking_second_guide_employee);
        // The label follows the same rule as the image: `Employee` gets the employee string, and
        // every other value gets the admin one.
        page.setLabel(tutoType == TutoFragment.TutoType.Employee ? getActivity().getString(R.string.tracking_third_page_tuto_employee_label) : getActivity().getString(R.string.tracking_third_page_tuto_admin_label));
    }

    @Override
    public void onClick(View v) {
    }
}
