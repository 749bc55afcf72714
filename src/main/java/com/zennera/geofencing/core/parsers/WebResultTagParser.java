/*
 * Reads a JSON array response into Tag objects with an id, tag text and coordinates, each kept as
 * a lower-cased string. If an element lacks a field, the loop stops and the tags parsed before it
 * are returned.
 */
package com.zennera.geofencing.core.parsers;

import com.zennera.geofencing.core.objects.Tag;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebResultTagParser implements IJsonParser<List<Tag>> {
    /**
     * Throws rather than defaulting when any of the four keys is missing, and parse's catch turns
     * that into an early stop.
     */
    private Tag objectFromTagJson(JSONObject object) throws JSONException {
        String id = object.getString("ID").toLowerCase();
        String tag = object.getString("Tag").toLowerCase();
        String lat = object.getString("Lat").toLowerCase();
        String lng = object.getString("Lng").toLowerCase();
        return new Tag(id, tag, lat, lng);
    }

    @Override
    public List<Tag> parse(ResponseData responseData) {
        List<Tag> tags = new ArrayList<>();
        try {
            JSONArray ar = new JSONArray(responseData.getBody());
            for (int i = 0; i < ar.length(); i++)
                tags.add(objectFromTagJson(ar.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tags;
    }
}
