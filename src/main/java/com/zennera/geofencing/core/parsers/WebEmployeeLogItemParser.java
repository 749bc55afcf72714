/*
 * Turns a server response holding a JSON array of check-in and check-out entries into log items
 * with dates and location names, using "NONE" for anything missing. An error partway through stops
 * parsing, and the items built so far are returned.
 */
package com.zennera.geofencing.core.parsers;

import com.zennera.geofencing.core.objects.EmployeeLogItem;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;
import com.zennera.geofencing.ui.other.Statics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebEmployeeLogItemParser implements IJsonParser<List<EmployeeLogItem>> {
    @Override
    public List<EmployeeLogItem> parse(ResponseData responseData) {
        List<EmployeeLogItem> result = new ArrayList<>();
        try {
            JSONArray ar = new JSONArray(responseData.getBody());
            for (int i = 0; i < ar.length(); i++) {
                JSONObject ob = ar.getJSONObject(i);
                // A missing date becomes the single string "NONE NONE".
                String dateIn = ob.optString("date_in", "NONE" + " " + "NONE");
                String dateOut = ob.optString("date_out", "NONE" + " " + "NONE");
                String inLocName = "NONE";
                String outLocName = "NONE";
                // The geocode field holds a JSON string, so it is parsed again to read loc_name; a
                // malformed one throws and ends the whole loop.
                if (!Statics.isBlank(ob.optString("check_in_geocode_data"), true))
                    inLocName = new JSONObject(ob.getString("check_in_geocode_data"))
                            .optString("loc_name", "NONE");
                if (!Statics.isBlank(ob.optString("check_out_geocode_data"), true))
                    outLocName = new JSONObject(ob.getString("check_out_geocode_data"))
                            .optString("loc_name", "NONE");
                result.add(new EmployeeLogItem(dateIn, dateOut, inLocName, outLocName));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
