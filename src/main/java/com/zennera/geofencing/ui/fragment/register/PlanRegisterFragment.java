/*
 * Registration page where the user picks a plan from a list fetched from the server. The plans are
 * cached in a static field, so the request runs only while the cache is empty, and later views
 * build their rows from the cache. Each row gets a PlanSelected listener that records the choice
 * and sends failureAction. isFormValid then only checks that a plan is chosen, and
 * collectFormValues returns its id and name.
 */
package com.zennera.geofencing.ui.fragment.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.zennera.geofencing.R;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.Plan;
import com.zennera.geofencing.lib_zennera.androidz.ui.fragments.NavigatedFormPagerFragment;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.tools.CheckTools;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.ui.layout.RegisterPlanLayout;

import java.util.HashMap;
import java.util.List;

public class PlanRegisterFragment extends NavigatedFormPagerFragment
{
	/**
	 * Being static, this cache is shared by every instance and outlives any one fragment.
	 */
	private static
		List plans;
	private Plan selectedPlan;
	private ViewHolder viewHolder;

	private void populatePlans()
	{
		// Nothing is drawn unless the holder and all three views are present. Once plans are in,
		// the header is hidden and the scroll view is shown.
		if(CheckTools.anyNull(viewHolder,viewHolder.header,viewHolder.scrollView,viewHolder.planList))return;
		viewHolder.header.setVisibility(View.GONE);
		viewHolder.scrollView.setVisibility(View.VISIBLE);
		for (Plan plan : (List<Plan>)plans)
		{
			// Each row gets its own PlanSelected listener, and all of them write to the same
			// selectedPlan.
			viewHolder.planList.addView(RegisterPlanLayout.create(getActivity(), plan, new PlanSelected()));
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_select_plan_register, container, false);
	}

	@Override public boolean isFormValid()
	{
		return selectedPlan != null;
	}

	@Override public void submitForm()
	{}

	/**
	 * When no plan has been chosen yet, the map comes back empty.
	 */
	@Override public HashMap collectFormValues()
	{
		HashMap map = new HashMap(2);
		if(selectedPlan != null)
		{
			map.put("planId", selectedPlan.getPlanId());
			map.put("planName", selectedPlan.getPlanName());
		}
		return map;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		viewHolder = new ViewHolder(view.findViewById(R.id.container_layout));
		// A null cache triggers the request, and the callback draws the rows later. Otherwise the
		// rows are drawn at once.
		if(plans == null)
			AppService.getInstance().getPlans(new PlansReceivedAction());
		else
			populatePlans();
	}

	//region PlanSelected

	private class PlanSelected implements Action<Plan>
	{

		@Override public void accept(Plan value)
		{
			selectedPlan = value;
			// failureAction is sent with null as soon as a plan is tapped, just as
			// SecondRegisterFragment does once its availability check passes.
			ListenerExecutor.invokeSingle(actionRequest.failureAction, null);
		}
	}

	//endregion

	//region PlansReceivedAction

	private class PlansReceivedAction implements Action<WebResult<List<Plan>>>
	{

		@Override public void accept(WebResult<List<Plan>> value)
		{
			final Activity activity = getActivity();
			// A reply that arrives after the activity is gone or finishing is dropped and the
			// cache stays null, so the next view creation asks again.
			if (activity == null || activity.isFinishing()) return;
			// The cache is filled on the callback's thread, and only the view work is posted to
			// the UI thread.
			plans = value.result;
			activity.runOnUiThread(new Runnable()
			{

				@Override public void run()
				{
					populatePlans();
				}
			});
		}
	}

	//endregion

	//region ViewHolder
	private static class ViewHolder
	{
		public ScrollView scrollView;
		public LinearLayout planList;
		public ProgressBar progressBar;
		public View header;

		public ViewHolder(View view)
		{
			scrollView = view.findViewById(R.id.planRegisterScrollView);
			planList = view.findViewById(R.id.ll_plan_list);
			progressBar = view.findViewById(R.id.pb_loading);
			header = view.findViewById(R.id.ll_register_plan_header_layout);
		}
	}

	//endregion
}
