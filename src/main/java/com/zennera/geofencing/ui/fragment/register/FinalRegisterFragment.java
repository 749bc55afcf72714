/*
 * Shows the closing page of registration and stores a boolean result in its arguments. Both of its
 * buttons end the hosting activity. The static helpers let an activity swap it into the container
 * under a fixed tag and later ask whether it is showing by that same tag.
 */
package com.zennera.geofencing.ui.fragment.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ui.activities.RegisterActivity;

public class FinalRegisterFragment extends Fragment implements View.OnClickListener
{
	/**
	 * The result goes into the arguments bundle under "result", so it is restored when the
	 * fragment is re-created. It must not be null, because putBoolean takes a primitive and
	 * unboxing a null Boolean throws.
	 */
	public static FinalRegisterFragment newInstance(Boolean result)
	{
		final FinalRegisterFragment fragment = new FinalRegisterFragment();
		final Bundle bundle = new Bundle(1);
		bundle.putBoolean("result", result);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_final_register, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The holder is only needed here to attach this fragment as the click listener of both
		// text views.
		final ViewHolder viewHolder = new ViewHolder(view);

		//region click listeners
		viewHolder.closeView.setOnClickListener(this);
		viewHolder.learnMoreView.setOnClickListener(this);
		//endregion
	}

	/**
	 * Choosing by view id lets one listener serve both buttons, and each branch ends by finishing
	 * the activity.
	 */
	@Override public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_close_btn:
				getActivity().finish();
				break;

			case R.id.tv_learn_more:
				// This reuses the activity's learn-more listener by calling its onClick directly,
				// with the FORTH page.
				new RegisterActivity.LearnMoreButtonClicked(
					getActivity(), RegisterActivity.LearnMoreButtonClicked.WEB_PATH.FORTH).onClick(view);
				// the page is closed after opening the link as well
				getActivity().finish();
		}
	}

	private class ViewHolder
	{
		public TextView
			learnMoreView,
			closeView;

		public ViewHolder(View owner)
		{
			learnMoreView = owner.findViewById(R.id.tv_learn_more);
			closeView = owner.findViewById(R.id.tv_close_btn);
		}
	}

	/**
	 * This looks for the same "success_fragment" tag that showSuccess uses, so the two strings
	 * must change together.
	 */
	public static boolean isSuccessShown(AppCompatActivity activity)
	{
		return activity.getSupportFragmentManager().findFragmentByTag("success_fragment") != null;
	}

	/**
	 * replace removes whatever fragment fills container_layout. commit only schedules the
	 * transaction, so isSuccessShown can still return false straight after this call.
	 */
	public static void showSuccess(AppCompatActivity activity, Boolean result)
	{
		activity.getSupportFragmentManager().beginTransaction()
			.replace(R.id.container_layout, newInstance(result), "success_fragment")
			.commit();
	}

}
