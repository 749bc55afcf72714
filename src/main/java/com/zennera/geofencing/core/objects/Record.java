package com.zennera.geofencing.core.objects;

/**
 * One check or location record. The callers read the same positional values under the names of
 * their own layer: the record factory and validation (id, employeeId, recordType, ...), the
 * database columns (userId, type, latitude, ...) and the sync JSON keys (locName, ct, date, tid).
 */
public class Record {
    /**
     * Each alias holds the same String as its counterpart, e.g. latitude is the same value as lat.
     */
    public final String id, employeeId, recordType, lat, lng, accuracy, locationProvider, checkType,
            status, time, note, remark, tagCode, tryToSend, isRealTime;
    public final String userId, type, latitude, longitude, locationName, checkStatus, isSent,
            feedback, task, tagId;
    public final String locName, ct, date, tid;
    public final String info, details;

    public Record(String id, String employeeId, String recordType, String lat, String lng, String accuracy,
                  String locationProvider, String checkType, String status, String time, String note,
                  String remark, String tagCode, String tryToSend, String isRealTime) {
        this.id = id;
        this.employeeId = userId = employeeId;
        this.recordType = type = recordType;
        this.lat = latitude = lat;
        this.lng = longitude = lng;
        this.accuracy = accuracy;
        // The location name travels in locationProvider. check() reads it as the zone name through
        // locationName.
        this.locationProvider = locationName = locName = locationProvider;
        this.checkType = checkStatus = ct = checkType;
        this.status = isSent = status;
        this.time = date = time;
        this.note = feedback = note;
        this.remark = task = remark;
        this.tagCode = tagId = tid = tagCode;
        this.tryToSend = tryToSend;
        this.isRealTime = isRealTime;
        // Built once; the fields are final, so these texts always match them. E.g. recordType "1",
        // checkType "0" and a null tag give "type 1, check 0, tag null".
        this.info = "type " + recordType + ", check " + checkType + ", tag " + tagCode;
        this.details = lat + "," + lng + " (" + accuracy + ") " + locationProvider + " at " + time;
    }

    /**
     * A record without a location name.
     */
    public Record(String id, String employeeId, String recordType, String lat, String lng, String accuracy,
                  String checkType, String status, String time, String note, String remark, String tagCode,
                  String tryToSend, String isRealTime) {
        // With a null locationProvider, locationName and locName are null as well, so check()
        // stores the zone as "".
        this(id, employeeId, recordType, lat, lng, accuracy, null, checkType, status, time, note, remark,
                tagCode, tryToSend, isRealTime);
    }

    @Override
    public String toString() {
        return "Record{id=" + id + ", employeeId=" + employeeId + ", " + info + ", " + details
                + ", status=" + status + ", tryToSend=" + tryToSend + ", realTime=" + isRealTime + '}';
    }
}
