/*
 * Second registration page: it collects a username, an email and a country chosen from a
 * server-loaded list. Countries load the first time the page is visible, behind placeholder items
 * with record id 0. Validation runs local checks first and then an asynchronous server check. The
 * first valid call starts that request and returns false, and the callback either marks the taken
 * fields or sends failureAction itself. The flags checkInFlight and available are shared by
 * isFormValid, the callback and the text watchers, and any edit clears both so the next validation
 * asks the server again.
 */
package com.zennera.geofencing.ui.fragment.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.IdObject;
import com.zennera.geofencing.lib_zennera.androidz.ui.fragments.NavigatedFormPagerFragment;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.tools.CheckTools;
import com.zennera.geofencing.lib_zennera.javaz.tools.RegExTools;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.ui.activities.RegisterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SecondRegisterFragment extends NavigatedFormPagerFragment
{
	private ViewHolder viewHolder;
	private ArrayAdapter countryAdapter;
	private ArrayList<IdObject> countries = new ArrayList<>();
	/**
	 * Both placeholders use record id 0, which isFormValid rejects as no country chosen.
	 */
	private IdObject
		loadingItem = new IdObject(0, "Loading..."),
		selectCountryItem = new IdObject(0, "Select a country");
	/**
	 * checkInFlight stays true after the answer arrives, until the text changes. available holds
	 * the last answer.
	 */
	private boolean checkInFlight=false, available=false;
	@Override public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_second_register_form, container, false);
	}

	@Override public void submitForm()
	{}

	@Override public boolean isFormValid()
	{
		if (viewHolder.username.getText().length() == 0)
		{
			viewHolder.username.setError("Invalid username");
			return false;
		}
		// Spaces are rejected along with special characters.
		if (RegExTools.containsSpecialChars(viewHolder.username.getText().toString())||viewHolder.username.getText().toString().contains(" "))
		{
			viewHolder.username.setError("Remove any special characters");
			return false;
		}
		if (viewHolder.email.getText().length() == 0 || !RegExTools.isValidEmail(viewHolder.email.getText().toString()))
		{
			viewHolder.email.setError("Invalid email");
			return false;
		}
		// This check only runs once the username and email have passed.
		if(((IdObject)viewHolder.countrySpinner.getSelectedItem()).getRecordId() == 0)
		{
			Toast.makeText(getActivity(),"Please choose a country",Toast.LENGTH_SHORT).show();
			return false;
		}
		// On the first call this usually returns false while the check runs; the callback then
		// sends failureAction (the move to the next page) itself if both values are free.
		return checkAvailability();
	}

	@Override public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Once the loading item is in the list, its size is no longer 0, so showing the page again
		// does not reload.
		if(isVisibleToUser && countries.size() == 0)
			loadCountries();
	}

	@Override public HashMap collectFormValues()
	{
		final HashMap map = new HashMap(3);
		map.put("username",viewHolder.username.getText().toString());
		map.put("email",viewHolder.email.getText().toString());
		map.put("country",((IdObject)viewHolder.countrySpinner.getSelectedItem()).getRecordId());
		return map;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		viewHolder = new ViewHolder(view.findViewById(R.id.container_layout));
		// The adapter wraps countries, so the load guard in setUserVisibleHint sees the loading item
		// and does not start a second request.
		countryAdapter = new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1, countries);
		viewHolder.countrySpinner.setAdapter(countryAdapter);

		//region click listeners
		viewHolder.email.addTextChangedListener(new CustomTextWatcher());
		viewHolder.username.addTextChangedListener(new CustomTextWatcher());
		viewHolder.learnMoreView.setOnClickListener(new RegisterActivity.LearnMoreButtonClicked(
			getActivity(), RegisterActivity.LearnMoreButtonClicked.WEB_PATH.SECOND));

		//endregion
	}

	public void loadCountries()
	{
		// successAction is sent true before the request and false in the callback, which brackets
		// the load.
		ListenerExecutor.invokeSingle(actionRequest.successAction,true);
		AppServiceFactory.init(getActivity());
		countryAdapter.add(loadingItem);
		AppService.getInstance().getCountries(new Action<WebResult<List<IdObject>>>()
		{
			@Override public void accept(WebResult<List<IdObject>> value)
			{
				if(!CheckTools.anyNull(countryAdapter))
				{
					// The prompt is added before the results, so it comes first and is selected by
					// default.
					countryAdapter.remove(loadingItem);
					countryAdapter.add(selectCountryItem);
					ListenerExecutor.invokeSingle(actionRequest.successAction,false);
					countryAdapter.addAll(value.result);
				}
			}
		});
	}
	// Starts a server check once per input; the result arrives asynchronously and moves the pager on when both are free
	private boolean checkAvailability()
	{
		// A new request starts only when no check has been made for the current text. If the user
		// presses next twice with free values, the first call returns false while the request
		// runs, the callback sets available and moves on, and a later call returns true without
		// asking the server. A repeat call while the answer is pending returns false.
		if(checkInFlight == false){
		ListenerExecutor.invokeSingle(actionRequest.successAction,true);
		checkInFlight = true;
		AppService.getInstance().checkUsernameAndEmail(viewHolder.username.getText().toString(), viewHolder.email.getText().toString(),new Action<Pair<Boolean,Boolean>>()
		{
			@Override
			public void accept(Pair<Boolean, Boolean> checkResult)
			{
				final Activity activity = getActivity();
				// The answer can arrive after the user has left, so it is dropped when there is no
				// activity.
				if (activity == null) return;
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						ListenerExecutor.invokeSingle(actionRequest.successAction,false);
						// The result starts as free and each taken flag clears it. Both flags are
						// tested, so both fields can show an error at once.
						available = true;
						// first holds the username result and second the email result, in the
						// order the two values were passed.
						if(checkResult.first){
							available = false;
							viewHolder.username.setError("username exists");
						}
						if(checkResult.second){
							available = false;
							viewHolder.email.setError("email exists");
						}
						if(available)
							ListenerExecutor.invokeSingle(actionRequest.failureAction, null);
						}
				});	
			}
		});
		}
		return available;
	}



//region CustomTextWatcher


	private class CustomTextWatcher implements TextWatcher {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit forces a fresh server check and withdraws the earlier positive answer.
			checkInFlight = false;
			available = false;
		}

		@Override public void afterTextChanged(Editable s) {}
	}

//endregion
	//region ViewHolder
	private static class ViewHolder
	{
		public EditText
		username,
		email;

		public Spinner countrySpinner;
		public TextView learnMoreView;
		public ViewHolder(View view)
		{
			username = view.findViewById(R.id.et_username);
			email = view.findViewById(R.id.et_email);
			countrySpinner = view.findViewById(R.id.sp_country);
			countrySpinner.setAdapter(new ArrayAdapter(view.getContext(), android.R.layout.simple_list_item_1));
			learnMoreView = view.findViewById(R.id.tv_learn_more);
		}
	}

	//endregion
}
