/*
 * Builds a card view for one Plan: create inflates plan_layout, ViewHolder finds its text views,
 * bindPlan writes the plan's fields into them, applyLayoutParams sizes the card in pixels, and a
 * RegisterClickListener hands the plan to the given Action when the card is tapped. Each call to
 * create builds a new instance and returns only its root view.
 */
package com.zennera.geofencing.ui.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennera.geofencing.R;
import com.zennera.geofencing.core.objects.Plan;
import com.zennera.geofencing.lib_external.views.TypefaceTextView;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.GraphicTools;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;

public class RegisterPlanLayout {

    private ViewHolder holder;
    private View rootView;
    private Context context;

    public static View create(Context context, Plan plan, Action action){

        return new RegisterPlanLayout(context, plan, action).getRootView();

    }

    private void bindPlan(Plan plan){

        holder.nameText.setText(plan.getPlanName());
        holder.descriptionText.setText(plan.getDescription());
        // Numbers are shown through String.valueOf with no formatting.
        holder.priceText.setText(String.valueOf(plan.getPrice()));
        holder.maxEmployeesText.setText(String.valueOf(plan.getMaxEmployees()));
        holder.periodText.setText(String.valueOf(plan.getPeriod()));
        holder.trialText.setText(String.valueOf(plan.getTrial()));

    }

    private void applyLayoutParams(){

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes are in dp. Height is always 347 dp; width stays 260 dp unless the screen is at
        // most 260 dp wide, in which case it becomes the screen width minus 50. For example, a 360
        // dp screen gives 260 dp and a 240 dp screen gives 190 dp. GraphicTools converts both to
        // pixels.
        float defHeight = 347, defWidth = 260;

        int height = GraphicTools.dpToPx(context, defHeight);
        int screenWidth = GraphicTools.pxToDp(context, metrics.widthPixels);
        // narrow screens get a card slightly smaller than the screen
        if(screenWidth <= defWidth)
            defWidth = screenWidth - 50;
        int width = GraphicTools.dpToPx(context, defWidth);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        rootView.setLayoutParams(params);

    }

    public View getRootView(){
        return rootView;
    }

    private RegisterPlanLayout(Context context, Plan plan, Action action){

        // context must be stored before applyLayoutParams, which reads the display metrics from
        // it.
        this.context = context;
        rootView = View.inflate(context, R.layout.plan_layout, null);
        holder = new ViewHolder(rootView);
        bindPlan(plan);
        applyLayoutParams();

        rootView.setOnClickListener(new RegisterClickListener(plan, action));

    }

    /**
     * Finds the card's views once so bindPlan can set them without further lookups.
     */
    private static class ViewHolder{

        public TextView nameText, descriptionText,
                priceText, maxEmployeesText, periodText, trialText;

        TypefaceTextView headerText;

        public ViewHolder(View view){

            nameText = view.findViewById(R.id.name);
            descriptionText = view.findViewById(R.id.description);
            priceText = view.findViewById(R.id.price);
            periodText = view.findViewById(R.id.period);
            maxEmployeesText = view.findViewById(R.id.max_employees);
            trialText = view.findViewById(R.id.trial);
            headerText = view.findViewById(R.id.select_plan);

        }

    }

    private static class RegisterClickListener implements View.OnClickListener{

        public RegisterClickListener(Plan plan, Action action){

            this.plan = plan;
            this.action = action;

        }

        private Plan plan;
        private Action action;

        @Override
        public void onClick(View v) {

            // Each tap passes the bound plan, not the tapped view, to action.
            ListenerExecutor.invokeSingle(action, plan);

        }
    }
}
