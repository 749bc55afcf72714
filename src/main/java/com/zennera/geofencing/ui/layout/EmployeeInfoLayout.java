/*
 * Fills an employee header from the employee model held by the app service: the constructor finds
 * four views, clearViews gives them loading backgrounds and empty text, then bindModel writes the
 * company and employee names and passes the logo and profile picture to Statics.loadImage.
 */
package com.zennera.geofencing.ui.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.object_model.EmployeeModel;
import com.zennera.geofencing.ui.other.Statics;

public class EmployeeInfoLayout {

    public final ImageView pictureView, logoView;
    public final TextView companyName, employeeName;

    private void clearViews(){
        pictureView.setBackgroundResource(R.drawable.layer_load);
        logoView.setBackgroundResource(R.drawable.grey_percent3);
        companyName.setText("");
        employeeName.setText("");
    }

    private void bindModel(){

        // Reached through a chain of getters on the AppServiceFactory singleton with no null
        // checks, so the model must be available before this layout is built.
        EmployeeModel model = AppServiceFactory.getInstance().getAppService().getChecks().getLogic().getEmployeeModel();

        companyName.setText(model.getProperties().getCompany().getValue());
        employeeName.setText(model.getProperties().getEmployeeName().getValue());

        Statics.loadImage(model.getEmployee().getLogo(), logoView, "compLogo", true);
        Statics.loadImage(model.getEmployee().getProfilePicture(), pictureView, "empPicture", false);

    }

    public EmployeeInfoLayout(View view){

        pictureView = view.findViewById(R.id.employee_picture);
        logoView = view.findViewById(R.id.company_logo);
        companyName = view.findViewById(R.id.txt_company);
        employeeName = view.findViewById(R.id.txt_employee);

        clearViews();
        bindModel();

    }




}
