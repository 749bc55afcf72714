/*
 * Shows the current work status: time rows, shift labels and a theme that switch on an integer
 * trigger type, where 0 picks the daytime resources and any other value the nighttime ones. The
 * constructor finds every view, resetViews blanks and hides the time rows, then bindEmployee reads
 * the check status from the employee model and calls refresh, which runs updateTimes and then
 * applyTheme. Both public methods can be called again with a new type. Each catches and prints any
 * exception, so a failure leaves the views partly updated.
 */
package com.zennera.geofencing.ui.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppChecks;
import com.zennera.geofencing.core.object_model.EmployeeModel;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.core.objects.ShiftTime;
import com.zennera.geofencing.ui.other.Statics;

import java.util.Calendar;
import java.util.TreeMap;

import com.squareup.picasso.Picasso;

public class EmployeeWorkLayout {

    public final LinearLayout shiftLayout;
    public final TextView startLabel, startTime;
    public final LinearLayout endLayout;
    public final TextView endLabel, endTime;
    public final FrameLayout startBadge;
    public final LinearLayout endBadge;
    public final ImageView statusIcon;
    public final TextView statusText;
    public final LinearLayout noteLayout;
    public final TextView noteText;
    public final FrameLayout noteFrame;
    public final LinearLayout durationLayout;
    public final TextView durationText;
    public final Button actionButton;
    public final FrameLayout logContainer;

    private void applyTheme(Context context, int triggerType){

        // Type 0 tints the enter badge with daytime and the exit badge with end_badge_shift; any
        // other value uses nighttime and end_badge_manual.
        int colorId = triggerType == 0 ?
                R.color.daytime : R.color.nighttime;

        try{
            int startColor = ContextCompat.getColor(context, colorId);
            ColorStateList csl = ColorStateList.valueOf(startColor);
            ViewCompat.setBackgroundTintList(startBadge, csl);

            int endColor = ContextCompat.getColor(context,
                    triggerType == 0 ? R.color.end_badge_shift : R.color.end_badge_manual);
            ColorStateList csl2 = ColorStateList.valueOf(endColor);
            ViewCompat.setBackgroundTintList(endBadge, csl2);

            int statusIconId = triggerType == 0 ?
                    R.drawable.ic_sunny : R.drawable.ic_cloudy;
            Picasso.with(context).
                    load(statusIconId).into(statusIcon);

            int statusTextId = triggerType == 0 ? R.string.daytime : R.string.nighttime;
            statusText.setText(statusTextId);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void resetViews(){

        startLabel.setText("");
        startTime.setText("");
        // INVISIBLE keeps the row's space while it is hidden; updateTimes decides later whether it
        // shows.
        shiftLayout.setVisibility(View.INVISIBLE);

        endLabel.setText("");
        endTime.setText("");
        endLayout.setVisibility(View.INVISIBLE);

        noteText.setText("");
        noteLayout.setVisibility(View.GONE);
        noteFrame.setVisibility(View.GONE);

    }

    private void bindEmployee(){

        EmployeeModel model = AppServiceFactory.getInstance().getAppService().getChecks().getLogic().getEmployeeModel();

        // The check status value becomes the trigger type, and shiftLayout supplies the context.
        refresh(shiftLayout.getContext(), model.getProperties().getCheckStatus().getValue());

    }

    public void refresh(Context context, int triggerType){
        updateTimes(context, triggerType);
        applyTheme(context, triggerType);
    }

    public void updateTimes(Context context, int triggerType){

        try {

            int labelId = triggerType == 0 ? R.string.text_enter_time : R.string.text_exit_time;
            startLabel.setText(labelId);

            // endLabel shows the day-shift text only for non-zero types.
            endLabel.setText(triggerType == 0 ? "" : context.getString(R.string.text_day_shift));

            TreeMap<Integer, ShiftTime> shiftTimes = AppChecks.getInstance().getShiftTimes();

            String end = "##########";
            String start = "##########";


            // With a null or empty map, the visibilities stay as they were, for example still
            // INVISIBLE after the constructor's resetViews, while the time text below is still
            // written.
            if (shiftTimes != null && shiftTimes.size() > 0) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The map key comes from Statics.getPreviousDay applied to today's
                // Calendar.DAY_OF_WEEK.
                int previousDay = Statics.getPreviousDay(calendar.get(Calendar.DAY_OF_WEEK));

                // If the key is found, shiftLayout shows, and endLayout shows only for non-zero
                // types. If it is absent, endLayout hides, and shiftLayout hides for type 0 but
                // shows otherwise. A key mapped to null keeps the initial text in start and end.
                if (shiftTimes.containsKey(previousDay)) {

                    ShiftTime shiftTime = shiftTimes.get(previousDay);

                    if (shiftTime != null) {
                        end = shiftTime.getEnd();
                        start = shiftTime.getStart();
                    }

                    shiftLayout.setVisibility(View.VISIBLE);
                    endLayout.setVisibility(triggerType == 0 ? View.GONE : View.VISIBLE);

                } else {

                    shiftLayout.setVisibility(triggerType == 0 ? View.GONE : View.VISIBLE);
                    endLayout.setVisibility(View.GONE);

                }
            }

            // The texts cross over: for type 0, startTime shows the shift's end; otherwise
            // startTime shows the last record's time and endTime the shift's start. For example,
            // with a non-zero type and no last record, startTime keeps its previous text.
            if(triggerType == 0){
                startTime.setText(end);
            }else {

                Record record = AppChecks.getInstance().getLogic()
                        .getLastRecord();

                if(record != null)
                    startTime.setText(record.time);
                endTime.setText(start);

            }


        }catch (Exception e){ e.printStackTrace(); }

    }

    public EmployeeWorkLayout(View view){

        shiftLayout = view.findViewById(R.id.shift_layout);
        startLabel = view.findViewById(R.id.txt_start_week);
        startTime = view.findViewById(R.id.txt_start_time);
        endLayout = view.findViewById(R.id.end_layout);
        endLabel = view.findViewById(R.id.txt_end_week);
        endTime = view.findViewById(R.id.txt_end_time);
        startBadge = view.findViewById(R.id.layout_enter_tag);
        endBadge = view.findViewById(R.id.layout_exit_tag);
        statusIcon = view.findViewById(R.id.status_icon);
        statusText = view.findViewById(R.id.status_text);
        noteLayout = view.findViewById(R.id.layout_note);
        noteText = view.findViewById(R.id.txt_note);
        noteFrame = view.findViewById(R.id.note_frame);
        durationLayout = view.findViewById(R.id.durationLayout);
        durationText = view.findViewById(R.id.durationText);
        actionButton = view.findViewById(R.id.actionButton);
        logContainer = view.findViewById(R.id.log_container);

        resetViews();
        // resetViews must run before bindEmployee because updateTimes only reveals rows; resetting
        // afterwards would hide the rows refresh had just shown and blank their text.
        bindEmployee();
    }

}
