/*
 * Third registration page: it takes a password and its confirmation. isFormValid checks the
 * length, then strength through RegExTools, then that the two fields match, and stops at the first
 * failure with an error on the field concerned. Only the password is returned, under "pass",
 * because the confirmation is used only for the comparison.
 */
package com.zennera.geofencing.ui.fragment.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennera.geofencing.R;
import com.zennera.geofencing.lib_zennera.androidz.ui.fragments.NavigatedFormPagerFragment;
import com.zennera.geofencing.lib_zennera.javaz.tools.RegExTools;
import com.zennera.geofencing.ui.activities.RegisterActivity;

import java.util.HashMap;

public class ThirdRegisterFragment extends NavigatedFormPagerFragment
{
	private ViewHolder viewHolder;
	@Override public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_third_register_form, container, false);
	}

	@Override public void submitForm()
	{

	}

	@Override public boolean isFormValid()
	{

		// Lengths from 6 to 18 inclusive pass. "Abc12" (5) is rejected here, and "Abcdef1" (7)
		// goes on to the strength check.
		if (viewHolder.password.getText().toString().length() < 6 || viewHolder.password.getText().toString().length() > 18)
		{
			viewHolder.password.setError("password should contains between 6 and 18 characters");
			return false;
		}
		if (!RegExTools.isStrongPassword(viewHolder.password.getText().toString()))
		{
			viewHolder.password.setError("password should contains  at least 1 Uppercase Alphabet, 1 Lowercase Alphabet and 1 Number");
			return false;
		}
		// This runs only after the password itself is valid, so a weak password shows its own
		// error first. The mismatch error goes on the confirmation field.
		if (!viewHolder.password.getText().toString().equals(viewHolder.confirmPassword.getText().toString()))
		{
			viewHolder.confirmPassword.setError("password doesn't match");
			return false;
		}
		return true;
	}

	@Override public HashMap collectFormValues()
	{
		final HashMap map = new HashMap(1);
		map.put("pass", viewHolder.password.getText().toString());
		return map;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The fields are looked up inside the container_layout child of the inflated view.
		viewHolder = new ViewHolder(view.findViewById(R.id.container_layout));
		//region click listeners
		viewHolder.learnMoreView.setOnClickListener(new RegisterActivity.LearnMoreButtonClicked(
			getActivity(), RegisterActivity.LearnMoreButtonClicked.WEB_PATH.THIRD));
		//endregion
	}

	//region ViewHolder
	private static class ViewHolder
	{
		public EditText
			password,
		confirmPassword;

		public TextView learnMoreView;
		public ViewHolder(View view)
		{
			password = view.findViewById(R.id.et_password);
			confirmPassword = view.findViewById(R.id.et_confirm_password);
			learnMoreView = view.findViewById(R.id.tv_learn_more);
		}
	}

	//endregion
}
