/*
 * Shows an employee's time log for a date range. When the view is created it loads the default
 * range with both bounds null, and the date button opens a range picker that reloads with the
 * chosen bounds. loadLog swaps the content for a loading layout and asks AppService for records.
 * On success the list reaches EmployeeLogAdapter through showLog; on failure the error is logged
 * and an empty list is shown with a connection message. A single loading flag blocks a second
 * request or picker while one is running.
 */
package com.zennera.geofencing.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.zennera.geofencing.R;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.EmployeeLogItem;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AnimationTools;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.tools.DateTools;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.ui.adapter.EmployeeLogAdapter;
import com.zennera.geofencing.ui.other.AppDialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmployeeLogFragment extends Fragment{

	private ViewHolder views;
	private EmployeeLogAdapter adapter;
	/**
	 * Set when a fetch starts and cleared by either callback, except that onLoadFailed leaves it
	 * set when the activity is gone or finishing.
	 */
	private boolean loading=false;

	private static class ViewHolder{
		ViewGroup contentLayout, loadingLayout;
		ListView listView;
		ImageButton dateButton;
		TextView emptyText, rangeText, totalText;

		ViewHolder(View v){
			listView = v.findViewById(R.id.fragment_employee_log_list);
			emptyText = v.findViewById(R.id.fragment_employee_log_empty);
			contentLayout = v.findViewById(R.id.fragment_employee_log_layout_content);
			loadingLayout = v.findViewById(R.id.fragment_employee_log_loading_layout);
			dateButton = v.findViewById(R.id.fragment_employee_log_date_button);
			rangeText = v.findViewById(R.id.fragment_employee_log_date_range_text);
			totalText = v.findViewById(R.id.fragment_employee_log_total_text);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							ViewGroup container,
							Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.fragment_employeelog,container,false);
		this.views = new ViewHolder(v);
		return v;
	}

	@Override
	public void onViewCreated(View view,
							Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Initialised before the first load, because showConnectionError relies on
		// LoggerService.getInstance().
		LoggerService.init(getContext());
		adapter = new EmployeeLogAdapter(getContext());
		views.listView.setAdapter(adapter);
		// With the empty view set, the list shows emptyText whenever the adapter has no rows, as
		// after an empty result or a connection error.
		views.listView.setEmptyView(views.emptyText);

		// Null bounds request the default range, which showLog labels as starting from the
		// beginning of the current month.
		loadLog(null,null);
		views.dateButton.setOnClickListener(v -> showDateRangeDialog(v));
	}

	private void showDateRangeDialog(View v){
		if (getActivity()==null || getActivity().isFinishing()){
			return;
		}
		// No picker is opened while a fetch is running.
		if (loading) return;
		AppDialogs.showDateRangePicker(getActivity().getSupportFragmentManager(),
				new Action<Pair<String, String>>() {
					@Override
					public void accept(Pair<String, String> dateRange) {
						loadLog(dateRange.first, dateRange.second);
					}
				});
	}

	public void loadLog(String from, String to){
		// The range check runs before the loading guard, so an invalid range shows the toast even
		// while a fetch is running.
		if (!DateTools.isBefore(from, to, "yyy-MM-dd hh:mm:ss")){
			Toast.makeText(getContext(), "Start date is greater than end date!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (loading) return;
		loading=true;

		AnimationTools.animateVisibility(views.loadingLayout, true,
				AnimationTools.AnimationType.FADE, View.GONE);
		AnimationTools.animateVisibility(views.contentLayout, false,
				AnimationTools.AnimationType.FADE, View.GONE);
		// The failure path moves to the UI thread through runOnUiThread, while the success path
		// calls showLog on whatever thread delivers the result.
		AppService.getInstance().
				fetchRecordsByDate(from, to,
						result -> onLogLoaded(from,to,result),
						e -> onLoadFailed(e));
	}

	private void onLoadFailed(IOException e){
		if (getActivity()==null || getActivity().isFinishing()){
			return;
		}
		loading=false;
		getActivity().runOnUiThread(() -> showConnectionError(e));
	}

	private void onLogLoaded(String from, String to, WebResult result){
		loading=false;
		// Unchecked cast: result.result must hold a List of EmployeeLogItem.
		final List<EmployeeLogItem> items=(List<EmployeeLogItem>) result.result;
		showLog(from, to,"No Log Available!",items);
	}

	private void showConnectionError(IOException e){
		LoggerService.getInstance().logException(
			"EmployeeLogActivity",
			"Connection error",e);
		views.emptyText.setText("Connection Error!");
		showLog(null, null,
				"Connection Error!",
				new ArrayList<EmployeeLogItem>());
	}

	private void showLog(String from, String to, String emptyMessage, List<EmployeeLogItem> data){
		// Skips all UI updates when isAdded() is false, so a late callback does not touch the views.
		if (!isAdded()){
			return;
		}

		AnimationTools.animateVisibility(views.loadingLayout, false,
				AnimationTools.AnimationType.FADE, View.GONE);
		AnimationTools.animateVisibility(views.contentLayout, true,
				AnimationTools.AnimationType.FADE, View.GONE);
		// A null start marks the default range. Otherwise the time parts are stripped for display:
		// a start ending in 00:00:00 and an end ending in 23:59:59 lose those suffixes.
		if (from==null){
			views.rangeText.setText("From the beginning of the current month");
		}
		else
		views.rangeText.setText("from "+
			from.replace("00:00:00","")+" to "+
			to.replace("23:59:59",""));

		// setData must run before the total line is written, since getTotalDuration reflects only
		// the last setData call.
		adapter.setData(data);
		views.emptyText.setText(emptyMessage);
		views.totalText.setText(String.format(Locale.getDefault(),
				"Total of period\t%s",
				DateTools.formatDuration(adapter.getTotalDuration())));
	}

	public static EmployeeLogFragment newInstance(){
		EmployeeLogFragment f=new EmployeeLogFragment();
		f.setArguments(new Bundle());
		return f;
	}
}
