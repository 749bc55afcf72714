/*
 * Serializes Record objects into JSON for the server, either one object per record or an array of
 * them. The constructor reads the employee's web id once from the shared app service and writes it
 * as otp_code on every record; the realTime flag becomes the rt field. toJsonArray builds on
 * toJson and skips records that fail to serialize.
 */
package com.zennera.geofencing.core.parsers;

import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.Logic;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.IParser;
import com.zennera.geofencing.ui.other.Statics;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordParser implements IParser<Record> {
    private final boolean realTime;
    private final Logic logic;
    private final String otpCode;

    /**
     * Returns null on any failure, such as a null record or a null type, instead of throwing.
     */
    public String toJson(Record record) {
        String result;
        try {
            // Type "1" is a geo check and leaves out ct, tid and rt; every other type sends them.
            final boolean geoCheck = record.type.equals("1");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", record.lat);
            jsonObject.put("lng", record.lng);
            jsonObject.put("ac", record.accuracy);
            jsonObject.put("loc_name", record.locName);
            // out_count is read from the static Statics.zoneType on each call, not from the
            // record.
            jsonObject.put("out_count", Statics.zoneType);
            if (!geoCheck) jsonObject.put("ct", record.ct);
            jsonObject.put("dt", record.date);
            if (!geoCheck) jsonObject.put("tid", record.tid);
            if (!geoCheck) jsonObject.put("rt", realTime ? "1" : "0");
            jsonObject.put("otp_code", otpCode);
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Empty input gives "[]", while a null list throws because size is called before any check.
     */
    public String toJsonArray(List<Record> records) {
        String result = "[]";
        if (records.size() > 0) {
            final JSONArray jsonArray = new JSONArray();
            for (Record record : records) {
                String recordJson = toJson(record);
                if (recordJson == null) continue;
                try {
                    // Parses toJson's string back into an object so the array holds nested objects
                    // rather than quoted strings.
                    JSONObject jsonObject = new JSONObject(recordJson);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result = jsonArray.toString();
        }
        return result;
    }

    /**
     * If any getter in this chain returns null, the constructor throws a NullPointerException.
     */
    public RecordParser(boolean realTime) {
        this.realTime = realTime;
        logic = AppServiceFactory.getInstance().getAppService().getChecks().getLogic();
        otpCode = logic.getEmployeeModel().getEmployee().getWebId();
    }
}
