/*
 * Flattens a list of employee log entries into one ArrayAdapter list in which each run of entries
 * sharing a start date is wrapped by a header row and by a footer row carrying that day's
 * formatted total. setData is the only way to fill it: it clears the backing list, rebuilds the
 * header, entry and footer sequence together with a grand total, and then notifies the list.
 * getView picks one of three layouts by the item's exact class, so the row type depends on what
 * setData inserted. The grand total is read back through getTotalDuration.
 */
package com.zennera.geofencing.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennera.geofencing.R;
import com.zennera.geofencing.core.objects.EmployeeLogItem;
import com.zennera.geofencing.core.objects.EmployeeLogItem.LogFooter;
import com.zennera.geofencing.core.objects.EmployeeLogItem.LogHeader;
import com.zennera.geofencing.core.objects.LogProtocol;
import com.zennera.geofencing.lib_zennera.javaz.tools.DateTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EmployeeLogAdapter extends ArrayAdapter<LogProtocol> {

	/**
	 * Sum of getDurationMillis over every entry passed to the last setData call; reset to zero at
	 * the start of each rebuild.
	 */
	private long totalDuration=0;
	/**
	 * The same list instance handed to the superclass, so clearing and refilling it here changes
	 * what the ArrayAdapter shows without creating a new adapter.
	 */
	private ArrayList items;

	public EmployeeLogAdapter(Context context) {
		this(context, new ArrayList<LogProtocol>());
	}
	
	/**
	 * Passing the list to super and keeping the reference is what lets setData change the
	 * adapter's contents directly.
	 */
	private EmployeeLogAdapter(Context context, ArrayList items) {
		super(context, R.layout.fragment_employeelog_content_item, 0, items);
		this.items = items;
	}

	/**
	 * Direct additions throw because they would skip the header and footer grouping and the
	 * running total kept by setData; the two addAll overloads below do the same.
	 */
	@Override
	public void add(final LogProtocol object) {
		throw new RuntimeException("Use setData instead");
	}

	@Override
	public void addAll(Collection<? extends LogProtocol> collection) {
		throw new RuntimeException("Use setData instead");
	}

	@Override
	public void addAll(LogProtocol... items) {
		throw new RuntimeException("Use setData instead");
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	/**
	 * Expects entries ordered so that equal start dates are adjacent, since a date that reappears
	 * later gets a second header and footer. Example: entries dated A, A, B lasting 1h, 2h and
	 * 30min give Header A, e1, e2, Footer A (3h), Header B, e3, Footer B (30min), and a
	 * totalDuration of 3h30min.
	 */
	public void setData(final List<EmployeeLogItem> array) {
		this.items.clear();
		totalDuration=0;
		// An empty list leaves the adapter empty and the total at zero, and also keeps the
		// trailing footer from being added with a null date.
		if (!array.isEmpty()) {
			// Rows are built in a separate list and added to the backing list in one step.
			ArrayList listItems = new ArrayList<LogProtocol>();
			String lastDate = null;
			long dayDuration=0;

			for (final EmployeeLogItem entry : array) {
				totalDuration += entry.getDurationMillis();

				if (lastDate == null) {
					lastDate = entry.getStartDate();
					dayDuration=entry.getDurationMillis();
					listItems.add(new EmployeeLogItem.LogHeader(entry.getStartDate()));
				} else if (!lastDate.equals(entry.getStartDate())) {
					listItems.add(new EmployeeLogItem.LogFooter(lastDate, DateTools.formatDuration(dayDuration)));
					lastDate = entry.getStartDate();
					dayDuration=entry.getDurationMillis();
					listItems.add(new EmployeeLogItem.LogHeader(entry.getStartDate()));
				}else{
					dayDuration+=entry.getDurationMillis();
				}

				listItems.add(entry);
			}
			// The last day never meets a date change inside the loop, so its footer is added here.
			listItems.add(new EmployeeLogItem.LogFooter(lastDate,DateTools.formatDuration(dayDuration)));
			this.items.addAll(listItems);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		final LogProtocol item = getItem(position);

		// Exact class comparison is used, so any item that is not exactly LogHeader or LogFooter
		// is cast to EmployeeLogItem.
		if (item.getClass().equals(EmployeeLogItem.LogHeader.class))
			v = createHeaderView(convertView, (LogHeader) getItem(position));
		else if (item.getClass().equals(LogFooter.class))
			v = createFooterView(convertView, (LogFooter) getItem(position));
		else
			v = createContentView(convertView, (EmployeeLogItem) getItem(position));

		return v;
	}

	/**** HEADER ****/

	private class HeaderViewHolder {

		public TextView headerText;

		public HeaderViewHolder(View v) {
			headerText = v.findViewById(R.id.fragment_employeelog_content_item_header_text);
		}
	}

	private View createHeaderView(View v, final LogHeader header) {
		// A new view is inflated on every call, and the passed view is replaced rather than
		// reused.
		v = View.inflate(getContext(), R.layout.fragment_employeelog_content_item_header, null);
		new HeaderViewHolder(v).headerText.setText(header.getTitle());
		return v;
	}

	/**** FOOTER ****/

	private class FooterViewHolder {
		public TextView totalText, dateRangeText;

		public FooterViewHolder(View v) {
			totalText=v.findViewById(R.id.fragment_employeelog_content_item_footer_total_text);
			dateRangeText=v.findViewById(R.id.fragment_employeelog_content_item_footer_date_range_text);
		}
	}

	private View createFooterView(View v, final LogFooter footer) {
		v = View.inflate(getContext(), R.layout.fragment_employeelog_content_item_footer, null);
		final FooterViewHolder vh = new FooterViewHolder(v);
		vh.dateRangeText.setText(footer.getValue());
		vh.totalText.setText("Total "+footer.getLabel());
		return v;
	}

	/**** ITEM ****/

	private class ContentViewHolder {

		public TextView titleText, subtitleText, dateText,
			durationText, locationText;

		public ContentViewHolder(View v) {
			titleText = v.findViewById(R.id.fragment_employeelog_content_item_title_text);
			subtitleText = v.findViewById(R.id.fragment_employeelog_content_item_subtitle_text);
			durationText = v.findViewById(R.id.fragment_employeelog_content_item_duration_text);
			locationText = v.findViewById(R.id.fragment_employeelog_content_item_location_text);
			dateText = v.findViewById(R.id.fragment_employeelog_content_item_date_text);

		}
	}

	private View createContentView(View v, final EmployeeLogItem item) {
		v = View.inflate(getContext(), R.layout.fragment_employeelog_content_item, null);
		final ContentViewHolder vh = new ContentViewHolder(v);
		// Fields are filled by position: the start and end times go to title and subtitle, the
		// duration text to the date field, and the start and end labels to the duration and
		// location fields.
		vh.titleText.setText(item.getStartTime());
		vh.subtitleText.setText(item.getEndTime());
		vh.dateText.setText(item.getDurationText());
		vh.durationText.setText(item.getStartLabel());
		vh.locationText.setText(item.getEndLabel());
		return v;
	}
}
