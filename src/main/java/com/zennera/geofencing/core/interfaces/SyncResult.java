/*
 * Wraps the server reply to a record sync and applies its side effects in the constructor. A
 * successful reply deletes sent records from the local database. Result code 99993 fixes the
 * stored records, 99994 clears them and refreshes the employee, and 99992 and 99991 reset the app
 * service. Each of 99994, 99992 and 99991 also posts a matching error listener. A null reply skips
 * every effect, which is what createOffline relies on before marking the result OFFLINE.
 */
package com.zennera.geofencing.core.interfaces;

import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.lib_zennera.androidz.AndroidListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.ILogFactory;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;

import java.util.List;

public class SyncResult {

    public enum SyncType {
        ONLINE,
        OFFLINE
    }

    private WebResult webResult;
    private SyncType syncType;

    public static SyncResult createOffline() {
        // Passing null for every argument works here because the constructor returns on a null web
        // result before it touches any service.
        SyncResult syncResult = new SyncResult(null, null, null, null);
        syncResult.syncType = SyncResult.SyncType.OFFLINE;

        return syncResult;
    }

    public boolean hasResultCode99992() {
        // False for an offline result, whose web result is null.
        return webResult != null && webResult.getSqlResult().resultCode == 99992;
    }

    public boolean hasResultCode99991() {
        return webResult != null && webResult.getSqlResult().resultCode == 99991;
    }

    public boolean hasResultCode99993() {
        return webResult != null && webResult.getSqlResult().resultCode == 99993;
    }

    public boolean hasResultCode99994() {
        return webResult != null && webResult.getSqlResult().resultCode == 99994;
    }


    public SyncResult(WebResult webResult, IDatabaseService dbService, AppService appService, ILogFactory logger) {
        // Set before the null check, so a result built with a null reply reports ONLINE unless it
        // is changed afterwards, as createOffline does.
        this.syncType = SyncType.ONLINE;
        this.webResult = webResult;

        if (this.webResult == null)
            return;


        // Deletion depends only on the successful flag and runs before the result-code branches,
        // so a successful reply that also carries a code has its sent records deleted first.
        if (this.webResult.successful) {
            if (logger != null)
                logger.log("SyncResult", "deleting database record");
            dbService.deleteSentRecords();
        }

        // The code checks are separate if statements, but all of them read the same single result
        // code, so at most one of them fires.
        if (hasResultCode99993()) {
            // Records are logged before and after the fix only when a logger is given, while
            // fixRecords runs either way.
            if (logger != null) {
                logger.log("SyncResult", "it's appear that there is a fix");

                logger.log("SyncResult", "record before fix");
                List<Record> rs = dbService.getRecords();
                for (Record r : rs)
                    logger.log("SyncResult", r.toString());
            }
            dbService.fixRecords();

            if (logger != null) {

                logger.log("SyncResult", "record after fix");
                List<Record> rs = dbService.getRecords();
                for (Record r : rs)
                    logger.log("SyncResult", r.toString());
            }
        }

        if (hasResultCode99994()) {
            // Here dbService and appService are used without null checks, so a reply carrying this
            // code needs both.
            dbService.clear();
            appService.updateEmployee();
            AndroidListenerExecutor.postAction(appService.errorListeners.onEmployeeChanged, null);
        }

        if (hasResultCode99992()) {
            // Codes 99992 and 99991 both reset the app service and differ only in the listener
            // posted.
            appService.reset();
            AndroidListenerExecutor.postAction(appService.errorListeners.onRegisterRecheck, null);
        }

        if (hasResultCode99991()) {
            appService.reset();
            AndroidListenerExecutor.postAction(appService.errorListeners.onRegisterInvalid, null);
        }
    }

    @Override
    public String toString() {
        return "SyncResult{" +
                "webResult=" + (webResult != null ? webResult.toString() : "None") +
                ", syncType=" + syncType +
                '}';
    }
}
