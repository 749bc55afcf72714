/*
 * Converts a JSON array response into Plan objects, reading the id, name, description, employee
 * limit, price, discount rate and real-time flag, then attaching period and trial terms. A missing
 * required key stops parsing, and the plans read so far are returned.
 */
package com.zennera.geofencing.core.parsers;

import com.zennera.geofencing.core.objects.Plan;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPlanParser implements IJsonParser<List<Plan>> {
    @Override
    public List<Plan> parse(ResponseData responseData) {
        List<Plan> plans = new ArrayList<>();
        try {
            JSONArray ar = new JSONArray(responseData.getBody());
            for (int i = 0; i < ar.length(); i++) {
                JSONObject ob = ar.getJSONObject(i);
                int id = ob.getInt("ID");
                int maxEmployees = ob.getInt("MaxEmployees");
                double price = ob.getDouble("Price");
                // Only the value 1 counts as real time, so 0, 2 or -1 all give false.
                boolean isRealTime = ob.getInt("IsRealTime") == 1;
                String title = ob.getString("Name");
                String desc = ob.getString("Description");
                double discountRate = ob.getDouble("DiscountRate");
                plans.add(new Plan(id, title, maxEmployees, price, discountRate, desc, isRealTime)
                        .withTerms(ob.optInt("Period"), ob.optInt("Trial")));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return plans;
    }
}
