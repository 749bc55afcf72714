package com.zennera.geofencing.core;

import androidx.core.util.Pair;

import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.core.enums.CheckKind;
import com.zennera.geofencing.core.enums.ValidationFailedKind;
import com.zennera.geofencing.core.interfaces.IDatabaseService;
import com.zennera.geofencing.core.interfaces.IExternalService;
import com.zennera.geofencing.core.interfaces.INetworkService;
import com.zennera.geofencing.core.interfaces.IRecordValidation;
import com.zennera.geofencing.core.interfaces.SyncResult;
import com.zennera.geofencing.core.object_factory.RecordFactory;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.IdObject;
import com.zennera.geofencing.core.objects.LatLng;
import com.zennera.geofencing.core.objects.Plan;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.core.objects.Tag;
import com.zennera.geofencing.core.objects.ValidationFailedInfo;
import com.zennera.geofencing.core.parsers.RecordParser;
import com.zennera.geofencing.core.statics.Configs;
import com.zennera.geofencing.lib_zennera.androidz.AndroidListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.ILogFactory;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action2;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * The app's single service: signs the employee in, checks in and out, stores the records and
 * sends them to the server, and tells the screens through its listeners.
 */
public class AppService {

    /**
     * Each sync request carries at most 50 records. More records are sent in further rounds of the
     * loop in sendRecordsAndNotify.
     */
    private static final int SYNC_PAGE_SIZE = 50;

    private static AppService instance;

    private final Logic logic;
    private final IDatabaseService db;
    private final INetworkService network;
    private final IRecordValidation validation;
    private final ILogFactory logger;
    private final IExternalService externalService;
    /**
     * Serialises the sync threads, so two sends never read and send the same page at once.
     */
    private final Object syncLock = new Object();

    /**
     * What the screens are told; each is called on the main thread.
     */
    public static class Listeners {
        /** The employee was signed in or fetched again. */
        public Action<WebResult<Employee>> onEmployee;
        /** The company's tags were fetched. */
        public Action<WebResult<List<Tag>>> onTags;
        /** Records still to send; 0 when only the app data remains. */
        public Action<Integer> onRecordsToSend;
        public Action<Void> onSyncFinished;
        public Action<SyncResult> onSyncResult;
    }

    public static class ErrorListeners {
        /** Server code 99994: the local records were dropped and the employee is loaded again. */
        public Action<Void> onEmployeeChanged;
        /** Server code 99992: the employee's code changed; the employee is signed out. */
        public Action<Void> onRegisterRecheck;
        /** Server code 99991: the employee is unknown or deleted; the employee is signed out. */
        public Action<Void> onRegisterInvalid;
        public Action2<CheckKind, ValidationFailedInfo> onCheckFailed;
    }

    public Listeners listeners = new Listeners();
    public ErrorListeners errorListeners = new ErrorListeners();

    /**
     * Throws until init has run, so init must come first at app start.
     */
    public static synchronized AppService getInstance() {
        if (instance == null) {
            throw new NullPointerException("AppService is not initialized yet");
        }
        return instance;
    }

    /**
     * Creates the service once; later calls keep the first one.
     */
    public static synchronized void init(Logic logic, IDatabaseService db, INetworkService network,
                                         IRecordValidation validation, ILogFactory logger, IExternalService externalService) {
        // AppChecks is set up before the instance exists, so getChecks works from the first call.
        // The stored server address is applied before any request is built.
        if (instance == null) {
            AppChecks.init(logic);
            Configs.setBaseUrl(Preferences.getInstance().getConnectionBaseUrl());
            instance = new AppService(logic, db, network, validation, logger, externalService);
        }
    }

    private AppService(Logic logic, IDatabaseService db, INetworkService network, IRecordValidation validation,
                       ILogFactory logger, IExternalService externalService) {
        this.logic = logic;
        this.db = db;
        this.network = network;
        this.validation = validation;
        this.logger = logger;
        this.externalService = externalService;
    }

    public AppChecks getChecks() {
        return AppChecks.getInstance();
    }

    public IExternalService getExternalService() {
        return externalService;
    }

    // region Sign in and employee

    private HashMap<String, Object> employeeParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("otp_code", logic.getEmployeeModel().getEmployee().getWebId());
        return params;
    }

    public void signIn(String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("otp_code", code);
        network.signIn(params, (Action<WebResult<Employee>>) this::onEmployeeResult);
    }

    public void updateEmployee() {
        if (!getChecks().hasEmployee()) return;
        network.fetchEmployee(employeeParams(), (Action<WebResult<Employee>>) this::onEmployeeResult);
    }

    /**
     * ok runs after onEmployeeResult, so the employee is already stored or signed out by then.
     * Without an employee nothing is called, not even err.
     */
    public void updateEmployeeRemote(final Action<WebResult> ok, Action<IOException> err, int timeoutSeconds) {
        if (!getChecks().hasEmployee()) return;
        network.fetchEmployeeWithTimeout(employeeParams(), (Action<WebResult<Employee>>) result -> {
            onEmployeeResult(result);
            if (ok != null) ok.accept(result);
        }, err, timeoutSeconds);
    }

    /**
     * A fetched employee is stored and its last record asked for; an unknown or changed code
     * signs the employee out.
     */
    private void onEmployeeResult(WebResult<Employee> result) {
        if (result.successful && result.result != null) {
            // The employee is stored before the last-record request, because employeeParams reads
            // the new employee's web id.
            logic.setEmployee(result.result);
            network.fetchLastRecord(employeeParams(), (Action<WebResult<Record>>) lastRecord -> {
                if (lastRecord.successful && lastRecord.result != null) logic.setLastRecord(lastRecord.result);
            });
        } else if (result.getSqlResult().resultCode == 99992) {
            // The sign-out happens before the error is posted, so the listener sees the signed-out
            // state. Other failure codes keep the stored employee.
            reset();
            AndroidListenerExecutor.postAction(errorListeners.onRegisterRecheck, null);
        } else if (result.getSqlResult().resultCode == 99991) {
            reset();
            AndroidListenerExecutor.postAction(errorListeners.onRegisterInvalid, null);
        }
        // Posted for every result, failures included.
        AndroidListenerExecutor.postAction(listeners.onEmployee, result);
    }

    /**
     * Fetches the company's tags, which the tag checks look up.
     */
    public void fireStartEvent() {
        if (!getChecks().hasEmployee()) return;
        network.getTags(employeeParams(), (Action<WebResult<List<Tag>>>) result -> {
            // A failed fetch keeps the tags stored before.
            if (result.successful) logic.getTagInfo().setValue(result.result);
            AndroidListenerExecutor.postAction(listeners.onTags, result);
        });
    }

    /**
     * Signs the employee out: the employee, its records and last check are dropped and the
     * background service stops.
     */
    public void reset() {
        logic.setEmployee(null);
        logic.setLastRecord(null);
        // Unsent records are deleted here too, so they are never sent. The listeners stay set.
        db.clear();
        Preferences.getInstance().clearPreferences();
        externalService.setActive(false);
    }

    public void clearListeners() {
        // Fresh holders, so callbacks a screen set on the old ones are no longer called.
        listeners = new Listeners();
        errorListeners = new ErrorListeners();
    }

    /**
     * Takes a closing screen's callbacks off the service: each slot that still holds the one in
     * own or ownErrors is cleared, and a slot that another screen has set since keeps its own.
     */
    public void removeListeners(Listeners own, ErrorListeners ownErrors) {
        // Compared by reference: only the very same callback instance is cleared.
        if (listeners.onEmployee == own.onEmployee) listeners.onEmployee = null;
        if (listeners.onTags == own.onTags) listeners.onTags = null;
        if (listeners.onRecordsToSend == own.onRecordsToSend) listeners.onRecordsToSend = null;
        if (listeners.onSyncFinished == own.onSyncFinished) listeners.onSyncFinished = null;
        if (listeners.onSyncResult == own.onSyncResult) listeners.onSyncResult = null;
        if (errorListeners.onEmployeeChanged == ownErrors.onEmployeeChanged) errorListeners.onEmployeeChanged = null;
        if (errorListeners.onRegisterRecheck == ownErrors.onRegisterRecheck) errorListeners.onRegisterRecheck = null;
        if (errorListeners.onRegisterInvalid == ownErrors.onRegisterInvalid) errorListeners.onRegisterInvalid = null;
        if (errorListeners.onCheckFailed == ownErrors.onCheckFailed) errorListeners.onCheckFailed = null;
    }

    // endregion

    // region Checks

    public boolean checkGeo(double lat, double lng, double acc, String zoneName) {
        Employee employee = logic.getEmployeeModel().getEmployee();
        // Coordinates go in as text, e.g. 52.5 becomes "52.5".
        Record record = RecordFactory.createGeoCheck(employee, String.valueOf(lat), String.valueOf(lng), String.valueOf(acc), zoneName);
        // Each kind of check runs its own validation: geo runs the full one, QR runs record and
        // tag, and NFC runs tag change.
        return check(CheckKind.GEO, validation.validateFull(employee, record, logic.getLastRecord()), record);
    }

    public boolean checkQrTag(double lat, double lng, double acc, String tag) {
        Employee employee = logic.getEmployeeModel().getEmployee();
        Record record = RecordFactory.createTagCheckWithLocation(employee, String.valueOf(lat), String.valueOf(lng), String.valueOf(acc), tag);
        return check(CheckKind.TAG, validation.validateRecordAndTag(employee, record, logic.getLastRecord()), record);
    }

    public boolean checkNfcTag(String tag) {
        Employee employee = logic.getEmployeeModel().getEmployee();
        Record record = RecordFactory.createTagCheck(employee, tag);
        return check(CheckKind.TAG, validation.validateTagChange(employee, record, logic.getLastRecord()), record);
    }

    /**
     * A valid check is stored, becomes the last record and the employee's check status, and is
     * sent; a failed one is reported through onCheckFailed and stores nothing.
     */
    private boolean check(CheckKind kind, ValidationFailedKind result, Record record) {
        if (result != ValidationFailedKind.SUCCESS) {
            logger.log("AppService", "check failed: " + result + " " + record);
            AndroidListenerExecutor.postAction2(errorListeners.onCheckFailed, kind, new ValidationFailedInfo(result, null));
            return false;
        }
        // Only checkType "1" is a check-in; any other value checks out and sets the status to 0.
        boolean checkedIn = record.checkType.equals("1");
        // The record is stored before the send below, so that sync finds it. true is returned
        // before the record reaches the server.
        saveRecord(record);
        logic.setLastRecord(record);
        logic.getEmployeeProperty().setCheckStatus(checkedIn ? 1 : 0);
        logic.storeEmployee();
        // The zone name is kept only while checked in; otherwise it is set to "".
        Preferences.getInstance().setCheckZoneName(checkedIn && record.locationName != null ? record.locationName : "");
        // The background service runs only while checked in with real-time tracking on.
        externalService.setActive(checkedIn && getChecks().isRealTime());
        sendRecordsAndNotify(null);
        return true;
    }

    public void recordManualEntry(double lat, double lng, double acc, String zoneName) {
        // Stored and sent without validation. The last record and the check status stay unchanged.
        saveRecord(RecordFactory.createLocationRecord(logic.getEmployeeModel().getEmployee(), lat, lng, acc, zoneName));
        sendRecordsAndNotify(null);
    }

    public void saveRecord(Record record) {
        db.insertRecord(record);
    }

    // endregion

    // region Sync

    /**
     * Sends the stored records page by page on a background thread until none are left or a
     * page fails; each page is marked before it is sent, so the server's success deletes it.
     * Sends run one at a time, so one started during another finds only what that one left.
     */
    public void sendRecordsAndNotify(final Action<Void> done) {
        new Thread(() -> {
            int count;
            synchronized (syncLock) {
                // hasEmployee is checked again on each round, so a sign-out during sync stops it
                // after the current page.
                while (getChecks().hasEmployee() && (count = db.countRecords()) > 0) {
                    AndroidListenerExecutor.postAction(listeners.onRecordsToSend, count);
                    List<Record> page = db.getRecordsPage(SYNC_PAGE_SIZE);
                    // db.saveRecords marks the page before it is sent.
                    db.saveRecords(page);
                    HashMap<String, Object> params = employeeParams();
                    // The real-time flag is read anew for each page.
                    params.put("records", new RecordParser(getChecks().isRealTime()).toJsonArray(page));
                    WebResult webResult = network.syncRecords(params);
                    // A null result means no connection and is reported as offline.
                    SyncResult syncResult = webResult == null ? SyncResult.createOffline()
                            : new SyncResult(webResult, db, this, logger);
                    AndroidListenerExecutor.postAction(listeners.onSyncResult, syncResult);
                    // After a failed or offline page the records stay stored for the next send.
                    if (webResult == null || !webResult.successful) break;
                }
            }
            // These are posted even when nothing was sent. done may be null.
            AndroidListenerExecutor.postAction(listeners.onRecordsToSend, 0);
            AndroidListenerExecutor.postAction(listeners.onSyncFinished, null);
            AndroidListenerExecutor.postAction(done, null);
        }).start();
    }

    // endregion

    // region Other requests

    public void fetchRecordsByDate(String from, String to, Action<WebResult> ok, Action<IOException> err) {
        HashMap<String, Object> params = employeeParams();
        // A null bound is left out of the request.
        if (from != null) params.put("from", from);
        if (to != null) params.put("to", to);
        network.fetchEmployeeLogs(params, ok, err);
    }

    public void fetchLocationName(LatLng latLng, Action<String> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("latitude", String.valueOf(latLng.latitude));
        params.put("longitude", String.valueOf(latLng.longitude));
        network.fetchLocationName(params, listener);
    }

    public void getPlans(Action<WebResult<List<Plan>>> listener) {
        network.getPlans(listener);
    }

    public void getDomains(Action<WebResult<List<IdObject>>> listener) {
        network.getDomains(listener);
    }

    public void getCountries(Action<WebResult<List<IdObject>>> listener) {
        network.getCountries(listener);
    }

    public void checkUsernameAndEmail(String username, String email, Action<Pair<Boolean, Boolean>> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("email", email);
        // The result is posted on to the listener through AndroidListenerExecutor.
        network.checkUsernameAndEmail(params, result -> AndroidListenerExecutor.postAction(listener, result));
    }

    public void registerCompany(String cpName, String country, String domainId, String username, String email,
                                String pass, String planId, String phone, String lat, String lng, Action<Boolean> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cpName", cpName);
        params.put("country", country);
        params.put("domainId", domainId);
        params.put("username", username);
        params.put("email", email);
        params.put("pass", pass);
        params.put("planId", planId);
        params.put("phone", phone);
        params.put("lat", lat);
        params.put("lng", lng);
        // All values are sent as given, with no checks here.
        network.registerCompany(params, result -> AndroidListenerExecutor.postAction(listener, result));
    }

    // endregion
}
