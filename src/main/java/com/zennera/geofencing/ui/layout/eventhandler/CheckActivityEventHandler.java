/*
 * Drives the check-in and check-out flow of the check screen. A start method chooses, from the
 * check kind or the last record, whether to wait for a location reading or for an NFC or QR tag,
 * and the location, NFC and QR callbacks act only when the flags set by that wait allow it.
 * Waiting states and results go to one Action listener as CheckEventRequest values. A change
 * listener on the employee check status, and refreshCheckState, keep the stored check-in time, the
 * elapsed-time ticker and the checkout and warning notifications in step with that status.
 */
package com.zennera.geofencing.ui.layout.eventhandler;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppChecks;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.enums.CheckKind;
import com.zennera.geofencing.core.object_model.EmployeeModel;
import com.zennera.geofencing.core.objects.LatLng;
import com.zennera.geofencing.lib_external.views.swipe.DismissPosition;
import com.zennera.geofencing.lib_zennera.androidz.AndroidListenerExecutor;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.CameraTools;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.javaz.implementation.SimpleProperty;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Function;
import com.zennera.geofencing.services.CheckoutReceiver;
import com.zennera.geofencing.services.LocationIntentService;
import com.zennera.geofencing.services.LocationStateChanged;
import com.zennera.geofencing.services.LocationWarningReceiver;
import com.zennera.geofencing.ui.enums.CheckEventRequest;
import com.zennera.geofencing.ui.layout.viewholders.CheckActivityViewHolder;
import com.zennera.geofencing.ui.other.Statics;

import java.util.Date;

@SuppressWarnings("FieldCanBeLocal")
public class CheckActivityEventHandler implements View.OnClickListener {

    public final CheckActivityViewHolder viewHolder;
    /**
     * Ticker counting the elapsed check-in time; null when none runs, and replaced on every
     * updateDurationView call.
     */
    private CheckInDuration checkInDuration;

    /**
     * Check service taken once in the constructor; most state checks here read from it.
     */
    private AppChecks appChecks;
    private Activity activity;

    //region Check Process Vars

    // app is waiting for an nfc or qr tag
    private boolean awaitingTag = false;
    // app is waiting for a location reading
    private boolean waitingForLocation = false;
    // a qr tag was received and is checked together with the next location reading
    private boolean qrTagPending = false;
    /**
     * Tag text kept from onQrTagReceived until the next location reading passes it to checkQrTag.
     */
    private String qrTag = null;

    /**
     * Main-looper handler, so the no-location timeout and the duration ticker both run on the UI
     * thread and can be cancelled with removeCallbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    //endregion

    private Context getContext(){
        return activity;
    }

    /**
     * Passes the position and resolved zone name to AppService.checkGeo and posts CHECKED_GEO only
     * when it returns true; on false nothing is posted.
     */
    private void checkGeo(double latitude, double longitude, double accuracy, String zoneName){
        LoggerService.logFormattedMessage("Check", "proceed with geo check with lat %f & lng %f & acc %f & loc %s" , latitude, longitude, accuracy, zoneName);

        if (AppService.getInstance().checkGeo(latitude, longitude, accuracy, zoneName)){
            AndroidListenerExecutor.postAction(listener, CheckEventRequest.CHECKED_GEO);
        }
    }

    /**
     * Registers a change listener on the employee check status so each status change refreshes the
     * work layout and the check-in bookkeeping.
     */
    private void observeCheckState(){
        //noinspection ConstantConditions
        AppServiceFactory.getInstance().getAppService().getChecks().getLogic().getEmployeeModel().getProperties().getCheckStatus().setChangeListener(new SimpleProperty.PropertyChangeListener<Integer>() {
            @Override
            public void onChanged(Integer oldValue, Integer newValue) {
                onCheckStateChanged(newValue);
                viewHolder.workLayout.refresh(getContext(), newValue);


                // Status 1 is treated as checked in; any other value, including 0, runs the
                // checked-out branch.
                if (newValue == 1) {
                    Statics.zoneType = 0;
                    // The check-in time is written only when none is stored, so a repeated
                    // status-1 notification keeps the first time and the duration keeps counting
                    // from it.
                    if (Preferences.getInstance().getLastCheckInMillis() == 0) {
                        Preferences.getInstance().setLastCheckInMillis(new Date().getTime());
                    }

                    updateDurationView(true);
                    CheckoutReceiver.dismissCheckoutNotification(getContext());
                }
                else {
                    // Storing 0 makes a later updateDurationView(true) return early until a new
                    // check-in time is recorded.
                    Preferences.getInstance().setLastCheckInMillis(0);

                    updateDurationView(false);
                    LocationWarningReceiver.setWarningActive(false);
                    CheckoutReceiver.cancelScheduledCheckout(getContext());
                    LocationWarningReceiver.cancelWarning(getContext());
                    LocationWarningReceiver.dismissWarning(getContext());
                    LocationStateChanged.cancelPopup(getContext());
                }
            }
        });
    }

    /**
     * Applies the current check state without waiting for a status change; unlike the listener it
     * leaves the stored check-in time untouched.
     */
    public void refreshCheckState() {
        if (appChecks.isCheckedIn()) {
            onCheckStateChanged(1);

            updateDurationView(true);
            CheckoutReceiver.dismissCheckoutNotification(getContext());

            // The external service is active only when checks are real time and the last record is
            // a check-in.
            AppService.getInstance().getExternalService().setActive((appChecks.isRealTime() && appChecks.isLastRecordCheckedIn()));
        }
        else {
            onCheckStateChanged(0);

            updateDurationView(false);
            LocationWarningReceiver.setWarningActive(false);
            CheckoutReceiver.cancelScheduledCheckout(getContext());
            LocationWarningReceiver.cancelWarning(getContext());
            LocationWarningReceiver.dismissWarning(getContext());
            LocationStateChanged.cancelPopup(getContext());
        }
    }

    public void onCheckStateChanged(Integer stateCode){
    }

    /**
     * Arms a 15000 ms timeout; onLocationReceived during the wait or reset cancels it.
     */
    public void startLocationWait(){
        waitingForLocation = true;
        AndroidListenerExecutor.postAction(listener, CheckEventRequest.WAITING_FOR_LOCATION);
        mainHandler.postDelayed(noLocationTimeout, 15000);
    }

    /**
     * Posts NO_LOCATION_RECEIVED after 15 s without a reading; it leaves waitingForLocation set,
     * so a reading that arrives later is still processed.
     */
    private final Runnable noLocationTimeout = new Runnable() {
        @Override
        public void run() {
            LoggerService.getInstance().log("Check", "No Location Received!");
            AndroidListenerExecutor.postAction(listener, CheckEventRequest.NO_LOCATION_RECEIVED);
        }
    };

    /**
     * With checkout verification 0 while checked in, no tag is needed: an empty QR tag sets
     * qrTagPending, and onLocationReceived(0, 0, 0, false) then calls checkQrTag with 0, 0, 0 and
     * the empty tag at once.
     */
    public void waitForTagOrCamera(){
        EmployeeModel.EmployeeProperty property = appChecks.getLogic().getEmployeeModel().getProperties();

        if (property.getCheckoutVerification().getValue() == 0 && property.getCheckStatus().getValue() == 1) {
            waitingForLocation = true;
            awaitingTag = true;

            onQrTagReceived("");
            onLocationReceived(0, 0, 0, false);
        } else {
            // Otherwise the tag comes later, by NFC when enabled or else by a camera scan, and
            // onNfcTagRead or onQrTagReceived consumes awaitingTag.
            awaitingTag = true;

            if (AppService.getInstance().getChecks().getLogic().isNfcEnabled()) {
                AndroidListenerExecutor.postAction(listener, CheckEventRequest.WAITING_FOR_TAG);
            } else {
                AndroidListenerExecutor.postAction(listener, CheckEventRequest.WAITING_FOR_CAMERA);
                CameraTools.startCapture(activity, activity.getString(R.string.scan_instruction_text));
            }
        }
    }

    /**
     * Status 1 selects the zero-to-180 arrow rotation; any other status the reverse.
     */
    public int getArrowResId() {
        return AppServiceFactory.getInstance().getAppService().getChecks().getLogic().getEmployeeProperty().getCheckStatus().getValue() == 1 ?
                R.anim.rotate_arrow_zero_to_180 :
                R.anim.rotate_arrow_180_to_zero;
    }

    /**
     * A last record of type "1" goes straight to a location wait; any other type needs a tag
     * first.
     */
    public void startCheckByTagMode(){
        if (appChecks.getLogic().getLastRecord().recordType.equals("1")) {
            startLocationWait();
        } else {
            waitForTagOrCamera();
        }
    }

    /**
     * A mock reading clears both wait flags and posts FAKE_LOCATION, so neither check below runs.
     * Otherwise, during a wait, a pending QR tag goes with this position to checkQrTag, or else
     * the zone name is resolved and checkGeo runs in its callback.
     */
    public void onLocationReceived(double latitude, double longitude, double accuracy, boolean isMock) {
        if (waitingForLocation) mainHandler.removeCallbacks(noLocationTimeout);

        if (isMock){
            LoggerService.logMessage("Check", "fake location received");
            waitingForLocation = false;
            qrTagPending = false;
            AndroidListenerExecutor.postAction(listener, CheckEventRequest.FAKE_LOCATION);
        }

        if (waitingForLocation)
            if (!qrTagPending) {
                Statics.updateAutoZone(new LatLng(latitude, longitude));
                Statics.resolveZoneName(getContext(), new LatLng(latitude, longitude), zoneName -> this.checkGeo(latitude, longitude, accuracy, zoneName));
            } else {
                // The pending flag is cleared before the check so the same tag is sent only once.
                qrTagPending = false;
                LoggerService.logFormattedMessage("Check","proceed with qr tag request with tag %s", qrTag);

                if (AppService.getInstance().checkQrTag(latitude, longitude, accuracy, qrTag)){
                    AndroidListenerExecutor.postAction(listener, CheckEventRequest.CHECKED_QR);
                }
            }

        // Every reading ends the wait, including one that arrives while no wait is active.
        waitingForLocation = false;
    }

    public void onLocationChanged(Location location) {
        onLocationReceived(location.getLatitude(), location.getLongitude(), location.getAccuracy(), LocationIntentService.isMockLocation(location));
    }

    /**
     * A tag is checked only while awaitingTag is set; the flag is cleared either way, so one read
     * ends the wait and later reads are ignored until a new wait starts.
     */
    public void onNfcTagRead(String tag) {
        if (awaitingTag) {
            LoggerService.getInstance().log("Check","proceed with nfc tag request with tag %s", tag);
            if (AppService.getInstance().checkNfcTag(tag)){
                AndroidListenerExecutor.postAction(listener, CheckEventRequest.CHECKED_NFC);
            }
        }

        awaitingTag = false;
    }

    public void onQrTagReceived(String tag) {
        LoggerService.logFormattedMessage("Check","qr received %s", tag);

        // With checkout verification on, an empty tag cancels the task; reset clears awaitingTag,
        // so the block below is skipped and no location wait starts.
        if (appChecks.getLogic().getEmployeeProperty().getCheckoutVerification().getValue() != 0) {
            if (tag.isEmpty()) {
                LoggerService.logMessage("Check","received empty tag");

                reset();
                AndroidListenerExecutor.postAction(listener, CheckEventRequest.TASK_CANCELLED);
            }
        }

        // An accepted tag waits for the next location reading, which sends both to checkQrTag.
        if (awaitingTag) {
            qrTag = tag;
            qrTagPending = true;

            waitingForLocation = true;
            LoggerService.logMessage("Check","waiting for location");
            AndroidListenerExecutor.postAction(listener, CheckEventRequest.WAITING_FOR_LOCATION);
        }

        awaitingTag = false;
    }

    public boolean isAwaitingTag() {
        return awaitingTag;
    }

    /**
     * GEO checks wait for a location; every other check kind takes the tag or camera path.
     */
    public void startCheckByKind() {
        if (appChecks.getCheckKind() == CheckKind.GEO) {
            startLocationWait();
        }
        else {
            waitForTagOrCamera();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    public void setClickAction(Action clickAction){
        viewHolder.workLayout.actionButton.setOnClickListener(clickAction::accept);
    }

    /**
     * Receives every CheckEventRequest posted through AndroidListenerExecutor.postAction.
     */
    private Action listener;
    public void setListener(Action listener){
        this.listener = listener;
    }

    /**
     * Clears all wait flags and any pending timeout; qrTag keeps its text but is read only while
     * qrTagPending is set.
     */
    public void reset() {
        waitingForLocation = false;
        awaitingTag = false;
        qrTagPending = false;
        mainHandler.removeCallbacks(noLocationTimeout);
    }

    /**
     * The running ticker is stopped first, so at most one ticker chain posts to mainHandler at a
     * time.
     */
    public void updateDurationView(boolean show){
        if (checkInDuration != null) {
            checkInDuration.stop();
            checkInDuration = null;
        }

        if (!show) {
            viewHolder.workLayout.durationLayout.setVisibility(View.GONE);
            viewHolder.workLayout.durationText.setText("");
        }
        else {
            long checkInTime = Preferences.getInstance().getLastCheckInMillis();
            // With no stored check-in time the layout is left as it was and no ticker starts.
            if (checkInTime <= 0) return;

            // E.g. a check-in stored 90,500 ms ago gives 90 s, so the ticker shows 90 first and
            // counts up by one each second.
            long checkedInSeconds = (new Date().getTime() - checkInTime) / 1000;

            viewHolder.workLayout.durationText.setText("");

            viewHolder.workLayout.durationLayout.setVisibility(View.VISIBLE);
            checkInDuration = new CheckInDuration(checkedInSeconds);
            checkInDuration.start();
        }
    }

    public CheckActivityEventHandler(Activity activity, CheckActivityViewHolder checkActivityViewHolder){
        this.viewHolder = checkActivityViewHolder;

        this.activity = activity;

        appChecks = AppServiceFactory.getInstance().getAppService().getChecks();
        observeCheckState();
    }

    /**
     * Counts elapsed seconds, updating the duration text by reposting itself on mainHandler every
     * 1000 ms.
     */
    private class CheckInDuration implements Runnable {
        private long elapsedSeconds;
        private  boolean running;

        /**
         * The running flag stops a second start from posting a second chain of updates.
         */
        public void start() {
            if (running) return;

            running = true;
            mainHandler.post(this);
        }

        public void stop() {
            mainHandler.removeCallbacks(this);
            running = false;
        }

        public CheckInDuration(long initialSeconds) {
            elapsedSeconds = initialSeconds;
            running = false;
        }

        @Override
        public void run() {
            // A destroyed activity ends the ticker, so it no longer holds the activity and its views.
            if (activity.isDestroyed()) return;
            // The current count is shown and then incremented for the next tick.
            viewHolder.workLayout.durationText.setText(Statics.formatDuration(elapsedSeconds++));

            mainHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Reports whether the user is checked in; the Void argument is ignored.
     */
    private class ArrowDirectionFunction implements Function<Boolean, Void>{

        CheckActivityEventHandler handler;

        @Override
        public Boolean apply(Void dismissPosition) {
            return ((handler.appChecks.isCheckedIn()));
        }
    }

    /**
     * Allows a swipe dismissal to the right when checked in and to the left otherwise.
     */
    private class CanDismissFunction implements Function<Boolean, DismissPosition>{

        CheckActivityEventHandler handler;

        @Override
        public Boolean apply(DismissPosition dismissPosition) {
            return (handler.appChecks.isCheckedIn() ?
                    dismissPosition == DismissPosition.RIGHT :
                    dismissPosition == DismissPosition.LEFT);
        }
    }
}
