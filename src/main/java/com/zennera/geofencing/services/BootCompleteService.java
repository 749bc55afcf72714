/*
 * Restores tracking state after the device boots. It rebuilds the app singletons and reads the
 * stored employee. It then turns the external service on only when that employee is checked in, is
 * a real-time employee and has a checked-in last record. For a checked-in employee it clears any
 * pending auto-checkout and location warning and reposts notification 9134. When no employee is
 * stored, that same notification is removed instead.
 */
package com.zennera.geofencing.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.object_model.EmployeeModel;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.NotificationPanelTools;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;

public class BootCompleteService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logging is set up and used before the action check, so every broadcast that reaches this
        // receiver is logged, including actions other than BOOT_COMPLETED.
        LoggerService.init(context);
        LoggerService.getInstance().log("BootCompleteService", "boot completed");

        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            // Runs after boot in a fresh process, so AppService has to be initialised here before
            // any getInstance() call below.
            AppServiceFactory.init(context);

            if(AppService.getInstance().getChecks().hasEmployee()){

                EmployeeModel.EmployeeProperty property = AppService.getInstance().getChecks().getLogic().getEmployeeProperty();
                boolean isCheckedIn = property.getCheckStatus().getValue() == 1;
                boolean isRealTime = property.getIsRealTime().getValue();
                boolean isGeo = AppService.getInstance().getChecks().isLastRecordCheckedIn();

                // The non-short-circuit & still needs all three flags to be true; all three are
                // computed first so that each one can be logged below.
                AppService.getInstance().getExternalService().setActive(isCheckedIn & isRealTime & isGeo);


                LoggerService.getInstance().log("BootCompleteService", "IsCheckedIn: "+isCheckedIn);
                LoggerService.getInstance().log("BootCompleteService", "isRealTime: "+isRealTime);
                LoggerService.getInstance().log("BootCompleteService", "isGeo: "+isGeo);

                if(property.getCheckStatus().getValue() == 1){
                    CheckoutReceiver.cancelScheduledCheckout(context);
                    LocationWarningReceiver.cancelWarning(context);
                    NotificationPanelTools.showNotification(context,context.getString(R.string.service_hint), context.getString(R.string.reset_notification_text), 9134, true);
                }

                // Refreshed for every stored employee, whether or not they are checked in.
                ShiftNotificationReceiver.refreshShiftAlarms(context);
            } else {
                NotificationManagerCompat.from(context).cancel(9134);
            }
        }
    }
}
