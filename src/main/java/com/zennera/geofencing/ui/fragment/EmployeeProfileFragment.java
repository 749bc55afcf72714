/*
 * Shows the signed-in employee's profile: a picture, a name, a region label and a scrolling table
 * of section headers and label/value rows. loadProfile reads the employee model from the app
 * service and builds one flat list from the personal, GPS and shift sections. On the first load it
 * creates the adapter; on later loads it swaps the adapter's data. refreshProfile asks the service
 * for a remote update, and the loading flag blocks a second request until the result or error
 * callback clears it. A successful result re-arms the shift alarms and reloads the table, and
 * every row builder reads the employee field that loadProfile sets first.
 */
package com.zennera.geofencing.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppChecks;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.object_model.EmployeeModel;
import com.zennera.geofencing.core.objects.NotificationSettings;
import com.zennera.geofencing.core.objects.ShiftTime;
import com.zennera.geofencing.core.objects.Zone;
import com.zennera.geofencing.core.statics.Configs;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.services.ShiftNotificationReceiver;
import com.zennera.geofencing.ui.other.Statics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmployeeProfileFragment extends Fragment {

    private TextView regionLabel;
    private ImageView pictureView;
    private TextView nameView;
    private RecyclerView recyclerView;
    /**
     * Set by loadProfile before buildAllRows runs; the row builders dereference it without a null
     * check, so they must only run after it is assigned.
     */
    private EmployeeModel employee;
    /**
     * Stays null until the first load that reaches the table; after that, loads reuse it through
     * setItems instead of creating a new adapter.
     */
    private EmpDataInfoAdapter adapter = null;
    /**
     * True from the moment refreshProfile sends an update until either callback runs, so at most
     * one remote update is in flight.
     */
    private boolean loading = false;

    /**
     * Renders a raw list whose elements are all MyDataRow; getItemViewType and onBindViewHolder
     * cast every element, and the codes 1 for headers and 2 for rows tie the three overridden
     * methods together.
     */
    private static class EmpDataInfoAdapter extends RecyclerView.Adapter {
        private final Context context;
        private List items;

        /**
         * Stores the given list reference as the data and redraws every row.
         */
        public void setItems(List newDataSet){
            items = newDataSet;
            notifyDataSetChanged();
        }
        public static class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public HeaderViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.header_title);
            }
        }
        public static class RowViewHolder extends RecyclerView.ViewHolder {
            public TextView labelView;
            public TextView valueView;

            public RowViewHolder(View view) {
                super(view);
                labelView = view.findViewById(R.id.label_view);
                valueView = view.findViewById(R.id.value_view);
            }
        }
        public EmpDataInfoAdapter(Context context, List items) {
            this.context = context;
            this.items = items;

        }
        @Override public int getItemCount() {
            return items.size();
        }
        @Override public int getItemViewType(int position) {
            // We use different layouts based on whether the item is a header or a row
            return ((MyDataRow)items.get(position)).header ? 1 : 2;
        }

        /**
         * For a header, a non-empty value is appended after a colon and the whole text is
         * upper-cased, so title "Shift Times" with value "Morning" shows "SHIFT TIMES: MORNING".
         */
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyDataRow current = (MyDataRow) items.get(position);

            if (holder.getItemViewType() == 1) { // Header
                HeaderViewHolder h = (HeaderViewHolder) holder;
                String title =  current.getTitle();
                if(!TextUtils.isEmpty(current.getValue()))
                    title += ": " + current.getValue();
                h.titleView.setText(title.toUpperCase());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) h.titleView.getLayoutParams();
                // Holders are recycled, so both branches set the top margin explicitly: the header
                // at position 0 gets none, and every later header gets 32dp to space the sections,
                // with the bottom margin kept.
                if(position == 0)
                    params.setMargins(0, 0, 0, params.bottomMargin);
                else
                    params.setMargins(0, Statics.dpToPx(context, 32), 0, params.bottomMargin);
                h.titleView.setLayoutParams(params);

                // Asks the parent row layout to lay out again after the margin change.
                h.titleView.getParent().requestLayout();
            } else if (holder.getItemViewType() == 2) { // Normal row
                RowViewHolder vh = (RowViewHolder) holder;
                vh.labelView.setText(current.getTitle());
                vh.valueView.setText(current.getValue());
            }
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if (viewType == 1) { // Header
                View view = inflater.inflate(R.layout.layout_section_header, parent, false);
                return new HeaderViewHolder(view);
            } else if (viewType == 2) { // Normal row
                View view = inflater.inflate(R.layout.layout_data_row, parent, false);
                return new RowViewHolder(view);
            }
            throw new IllegalArgumentException("Invalid view type");
        }
    }

    /**
     * One table entry; the header flag picks the layout, and an empty value on a header means no
     * ": value" suffix.
     */
    private static class MyDataRow {
        private String title, value;
        private boolean header;
        public MyDataRow(String title, String value) {
            this(title, value, false);
        }
        public MyDataRow(String title, String value, boolean header) {
            this.title = title;
            this.value = value;
            this.header = header;
        }
        public String getValue() {
            return value;
        }
        public String getTitle() {
            return title;
        }
    }


    /**
     * Adds the GPS header, the check-in and check-out verification mode names, then the authorized
     * zones row only when getZoneNames returns non-null.
     */
    private ArrayList buildGpsRows(Context context){
        ArrayList list = new ArrayList();
        list.add(new MyDataRow(context.getString(R.string.gps_configurations), "", true));
        list.add(new MyDataRow(
                context.getString(R.string.gps_in),
                Statics.getModeName(employee.getProperties().getCheckInVerification().getValue())
        ));
        list.add(new MyDataRow(
                context.getString(R.string.gps_out),
                Statics.getModeName(employee.getProperties().getCheckoutVerification().getValue())
        ));
        String zones = getZoneNames();
        if(zones != null){
            list.add(new MyDataRow(
                    context.getString(R.string.authorized_zones),
                    zones
            ));
        }
        return list;
    }
    /**
     * The section order fixes positions, so the personal header is always at position 0 and is the
     * header drawn without a top margin.
     */
    private ArrayList buildAllRows(Context context){
        ArrayList list = new ArrayList();

        list.addAll(buildPersonalRows(context));
        list.addAll(buildGpsRows(context));
        list.addAll(buildShiftRows(context));

        return list;
    }
    private ArrayList buildPersonalRows(Context context){
        ArrayList list = new ArrayList();
        list.add(new MyDataRow(context.getString(R.string.personal_information), "", true));
        list.add(new MyDataRow(context.getString(R.string.email), employee.getProperties().getEmployeeName().getValue()));
        list.add(new MyDataRow(context.getString(R.string.job_title), employee.getProperties().getDepartment().getValue()));
        list.add(new MyDataRow(context.getString(R.string.phone_number), employee.getProperties().getPhone().getValue()));
        list.add(new MyDataRow(context.getString(R.string.id_number), employee.getEmployee().getEmployeeId()));
        // Reads the global check-in alert flag from NotificationSettings, not from the employee
        // model; the fragment's getString needs the fragment attached, and a failure here is
        // caught in loadProfile.
        list.add(new MyDataRow(context.getString(R.string.notifications), getString(NotificationSettings.getInstance().isCheckInAlert() ? R.string.active_btn : R.string.deactive_btn)));
        return list;
    }
    /**
     * The header carries the shift name as its value, which the adapter shows after the title; one
     * row follows per map entry, in the map's iteration order, with the day key turned into a day
     * name.
     */
    private ArrayList buildShiftRows(Context context){
        ArrayList list = new ArrayList();
        list.add(new MyDataRow(context.getString(R.string.shift_times), employee.getProperties().getShiftName().getValue(), true));
        for(Map.Entry<Integer, ShiftTime> entry : AppChecks.getInstance().getShiftTimes().entrySet()){
            Integer day = entry.getKey();
            ShiftTime time = entry.getValue();

            String title = Statics.getDayName(day);
            String value =  time.getEnd().concat(" -> ").concat(time.getStart());
            list.add(new MyDataRow(title, value));
        }
        return list;
    }
    /**
     * Joins the names of the non-null zones with ", "; it returns null for a null list, an empty
     * list, or a list holding only nulls, so the caller leaves the row out.
     */
    private String getZoneNames(){
        ArrayList<Zone> zones = employee.getProperties().getZones().getValue();
        if (zones == null || (zones.size() == 0))
            return null;

        String result = "";
        for(Zone z : zones)
            if(z != null)
                result+=z.getName().concat(", ");

        // Drops the trailing two-character separator: zones A, null and B build "A, B, ", which
        // becomes "A, B".
        if(result.length() > 0)
            return result.substring(0, result.length() - 2);
        return null;
    }
    /**
     * Only clears the flag so a later refresh can try again; the table keeps its current content.
     */
    private void onUpdateError(IOException e){
        loading=false;
    }
    /**
     * Clears the flag before anything else; only a successful result reschedules shift alarms and
     * reloads, and a failed one leaves the view unchanged.
     */
    private void onUpdateResult(WebResult result){
        loading=false;
        if(result.successful) {
            ShiftNotificationReceiver.refreshShiftAlarms(getContext());
            loadProfile();
        }
    }
    public static EmployeeProfileFragment newInstance() {
        EmployeeProfileFragment fragment = new EmployeeProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Initializes the factory with the current context and returns silently when no employee is
     * stored; any exception on the way, such as a detached fragment, is printed and the previous
     * content stays on screen.
     */
    private void loadProfile(){
        try {
            AppServiceFactory.init(getContext());
            if(!AppService.getInstance().getChecks().hasEmployee())
                return;

            employee = AppServiceFactory.getInstance().getAppService().getChecks().getLogic().getEmployeeModel();

            Statics.loadImage(employee.getEmployee().getProfilePicture(), pictureView, "empPicture", false);

            nameView.setText(employee.getProperties().getEmployeeName().getValue());

            ArrayList list = buildAllRows(getContext());

            // The layout manager is set only once, together with the adapter.
            if(adapter == null) {
                adapter = new EmpDataInfoAdapter(getContext(), list);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
            }
            else
                adapter.setItems(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EmployeeProfileFragment() {}
    /**
     * Only inflates the layout and looks up the views; the data is filled in by onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        regionLabel = root.findViewById(R.id.region_label);
        pictureView = root.findViewById(R.id.profile_pic);
        nameView = root.findViewById(R.id.name_label);
        recyclerView = root.findViewById(R.id.info_table);

        return root;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no context the fragment is detached, so nothing is loaded.
        if(getContext() == null) return;
        // The region text depends only on whether the configured tracking server address equals
        // this one fixed value; any other value shows "Global".
        boolean isSaudiServer = Configs.TRACKING_SERVER_URL.equals("https://sa.tracking-service.example");
        regionLabel.setText(isSaudiServer ? "Saudi" : "Global");
        loadProfile();
    }
    /**
     * Synchronized on the fragment and guarded by the loading flag; it does nothing when the
     * device is offline or a request is still pending.
     */
    public synchronized void refreshProfile(){
        if(!AndroidTools.isNetworkAvailable(getContext())) return;
        if(loading) return;

        loading = true;
        AppServiceFactory.getInstance().getAppService().updateEmployeeRemote(result -> onUpdateResult(result), e -> onUpdateError(e), 5);
    }
}
