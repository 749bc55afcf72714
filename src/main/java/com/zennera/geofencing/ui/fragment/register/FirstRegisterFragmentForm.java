/*
 * First page of the registration pager: it collects a company name, a phone number and a domain
 * chosen from a list loaded from the server. The domain list loads the first time the page becomes
 * visible. The list backs the spinner adapter, so placeholder items with record id 0 sit in it and
 * isFormValid rejects them. successAction is sent true before the request and false when the
 * answer arrives. collectFormValues returns the three values under cpName, phone and domainId.
 */
package com.zennera.geofencing.ui.fragment.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class FirstRegisterFragmentForm extends NavigatedFormPagerFragment
{
	private ArrayAdapter adapter;
	private ViewHolder viewHolder;
	/**
	 * This is the adapter's backing list, so adapter.add grows it. The size check in
	 * setUserVisibleHint then sees the loading item and does not fire a second request.
	 */
	private ArrayList<IdObject> domains = new ArrayList<>();
	/**
	 * Both placeholders carry record id 0, the value isFormValid treats as no domain chosen.
	 */
	private IdObject
		loadingItem = new IdObject(0, "Loading..."),
		selectDomainItem = new IdObject(0, "Select a domain");
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_first_register_form, container, false);
	}

	@Override public void submitForm()
	{}

	/**
	 * Checks run in order and stop at the first failure, which sets an error on that field or
	 * shows a toast.
	 */
	@Override public boolean isFormValid()
	{
		if (viewHolder.companyName.getText().length() == 0)
		{
			viewHolder.companyName.setError("Invalid company name");
			return false;
		}
		if (RegExTools.containsSpecialChars(viewHolder.companyName.getText().toString()))
		{
			viewHolder.companyName.setError("Remove any special chars");
			return false;
		}
		// The accepted length is 8 to 14 characters including the '+'. For example, "+1234567" (8
		// characters) passes on to the next check, and "+123456" (7 characters) is rejected here.
		if (viewHolder.phone.getText().length() < 8 || viewHolder.phone.getText().length() > 14)
		{
			viewHolder.phone.setError("Phone number must be between 7 and 14 characters");
			return false;
		}
		// charAt(0) and charAt(1) cannot go out of range here, because the length check above
		// guarantees at least 8 characters.
		if (viewHolder.phone.getText().charAt(0) != '+')
		{
			viewHolder.phone.setError("Phone number start with +");
			return false;
		}
		if (viewHolder.phone.getText().charAt(1) == '0')
		{
			viewHolder.phone.setError("Remove leading Zeros");
			return false;
		}
		if (!RegExTools.isValidPhone(viewHolder.phone.getText().toString()))
		{
			viewHolder.phone.setError("Invalid phone number");
			return false;
		}
		if(((IdObject)viewHolder.domainSpinner.getSelectedItem()).getRecordId() == 0)
		{
			Toast.makeText(getActivity(),"Please choose a domain",Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Loading starts only while the page is visible and the list is still empty.
		if(isVisibleToUser && domains.size() == 0)
			loadDomains();
	}



	@Override public HashMap collectFormValues()
	{
		final HashMap map = new HashMap(3);
		map.put("cpName",viewHolder.companyName.getText().toString());
		map.put("phone",viewHolder.phone.getText().toString());
		map.put("domainId",((IdObject)viewHolder.domainSpinner.getSelectedItem()).getRecordId());
		return map;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The fields are looked up inside the container_layout child, not inside the root view.
		viewHolder = new ViewHolder(view.findViewById(R.id.container_layout));
		adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, domains);
		viewHolder.domainSpinner.setAdapter(adapter);
		//region click listeners
		viewHolder.learnMoreView.setOnClickListener(new RegisterActivity.LearnMoreButtonClicked(
		getActivity(), RegisterActivity.LearnMoreButtonClicked.WEB_PATH.FIRST));
		//endregion
	}

	public void loadDomains()
	{
		// successAction is sent true here and false in the callback, which brackets the request.
		ListenerExecutor.invokeSingle(actionRequest.successAction,true);
		AppServiceFactory.init(getActivity());
		adapter.add(loadingItem);
		AppService.getInstance().getDomains(new Action<WebResult<List<IdObject>>>()
		{
			@Override public void accept(WebResult<List<IdObject>> value)
			{
				// Results are added only while the adapter exists.
				if(!CheckTools.anyNull(adapter))
				{
					// The loading item is swapped for the select prompt before the results are
					// appended, so the prompt sits first. A reply with two domains leaves ["Select
					// a domain", d1, d2].
					adapter.remove(loadingItem);
					adapter.add(selectDomainItem);
					ListenerExecutor.invokeSingle(actionRequest.successAction,false);
					adapter.addAll(value.result);
				}
			}
		});
	}


	//region ViewHolder
	private static class ViewHolder
	{
		public EditText
			companyName,
			phone;

		public Spinner domainSpinner;

		public TextView learnMoreView;
		public ViewHolder(View view)
		{
			companyName = view.findViewById(R.id.et_company_name);
			phone = view.findViewById(R.id.et_phone_number);
			domainSpinner = view.findViewById(R.id.sp_domain);
			learnMoreView = view.findViewById(R.id.tv_learn_more);
		}
	}

	//endregion

}
