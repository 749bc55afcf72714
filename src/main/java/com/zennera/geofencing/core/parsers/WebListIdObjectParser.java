/*
 * Turns a JSON array response into IdObject pairs from each element's integer "ID" and string
 * "Name". An element that is malformed or lacks either key ends parsing, and the objects read
 * before it are returned, never null.
 */
package com.zennera.geofencing.core.parsers;

import com.zennera.geofencing.core.objects.IdObject;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebListIdObjectParser implements IJsonParser<List<IdObject>> {
    @Override
    public List<IdObject> parse(ResponseData responseData) {
        List<IdObject> idObjects = new ArrayList<>();
        try {
            JSONArray ar = new JSONArray(responseData.getBody());
            for (int i = 0; i < ar.length(); i++) {
                JSONObject ob = ar.getJSONObject(i);
                int id = ob.getInt("ID");
                String name = ob.getString("Name");
                idObjects.add(new IdObject(id, name));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return idObjects;
    }
}
