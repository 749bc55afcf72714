/*
 * Builds Record objects for geo checks, tag checks and location samples, and copies a record with
 * a new tryToSend value. New records get id "-1", and each takes a timestamp from DateTools except
 * createLocationRecordAt, which uses the caller's time. Check records take their check type from
 * the employee's check status, while location records use "-1" for both check type and status.
 */
package com.zennera.geofencing.core.object_factory;

import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.lib_zennera.javaz.tools.DateTools;

public class RecordFactory {

    /**
     * Callers subclass this to supply the tryToSend value that withChange puts in the copy.
     */
    public abstract static class RecordFactoryChange {
        public abstract String getTryToSend();
    }

    /**
     * Copies every field of the old record except tryToSend, which the change supplies.
     */
    public static Record withChange(Record old, RecordFactoryChange dataToChange) {
        // Constructor arguments run in this order: id, employee, record type, lat, lng, accuracy,
        // provider, check type, status, time, note, remark, tag code, tryToSend and isRealTime.
        Record updated = new Record(old.id, old.employeeId, old.recordType, old.lat,
                old.lng, old.accuracy, old.locationProvider, old.checkType, old.status, old.time, old.note, old.remark,
                old.tagCode, dataToChange.getTryToSend(), old.isRealTime);

        return updated;
    }

    /**
     * The check type comes from the employee's check status, and the tag fields are "0".
     */
    public static Record createGeoCheck(Employee emp, String lat, String lng, String accuracy, String locationProvider) {
        // Record type "1" marks a geo check; status starts at "0", and note and remark start at
        // "None".
        Record record = new Record("-1", emp.getEmployeeId(),
                "1", lat, lng, accuracy, locationProvider, resolveCheckType(emp), "0", DateTools.currentTimestamp(),
                "None", "None", "0", "0", emp.isRealTime);

        return record;
    }

    /**
     * This variant passes one argument fewer than createGeoCheck, with lat, lng and accuracy all
     * set to "0".
     */
    public static Record createTagCheck(Employee emp, String tagCode) {
       // Record type "2" marks a tag check, and the employee's check status picks its check type.
       return new Record("-1", emp.getEmployeeId(), "2",
               "0", "0", "0", resolveCheckType(emp), "0",
                    DateTools.currentTimestamp(), "None", "None", tagCode, "0", emp.isRealTime);
    }

    public static Record createTagCheckWithLocation(Employee emp, String lat, String lng, String accuracy, String tagCode) {
        // Builds the same fields as createTagCheck, but with the caller's coordinates and accuracy
        // in place of "0".
        return new Record("-1", emp.getEmployeeId(), "2", lat, lng, accuracy, resolveCheckType(emp), "0",
                DateTools.currentTimestamp(), "None", "None", tagCode, "0", emp.isRealTime);
    }

    public static Record createLocationRecord(Employee emp, double lat,double lng, double accuracy,String locationProvider){
        // Record type "0" marks a location sample. Each double becomes a string by concatenation,
        // so 12.5 is stored as "12.5", and isRealTime is fixed at "1".
        Record record = new Record("-1", emp.getEmployeeId(), "0",
                lat+"", lng+"",accuracy+"" , locationProvider, "-1",
                "-1", DateTools.currentTimestamp(),
                "None", "None", "0","0", "1");
        return record;
    }

    public static Record createLocationRecordAt(Employee emp, double lat,double lng, double accuracy,String locationProvider, String time){
        // Identical to createLocationRecord, except that the time string comes from the caller
        // instead of the current timestamp.
        Record record = new Record("-1", emp.getEmployeeId(), "0",
                lat+"", lng+"",accuracy+"" , locationProvider, "-1",
                "-1", time,
                "None", "None", "0","0", "1");
        return record;
    }

    /**
     * Check status "1" gives check type "0"; any other status gives "1".
     */
    private static String resolveCheckType(Employee emp){
        // For example, status "1" yields "0", which RecordValidation treats as a checkout, and
        // status "0" yields "1", a check-in.
        return emp.getCheckStatus().equals("1") ? "0" : "1";
    }
}
