/*
 * Value object for an update record with id, number, date and changes, all kept as strings.
 * getParser returns a parser that reads these fields from a JSON response body and falls back to
 * createDefault on any failure.
 */
package com.zennera.geofencing.lib_zennera.androidz.objects;

import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;

import org.json.JSONObject;

public class UpdateObject {

    private String id;
    private String number;
    private String date;
    private String changes;
    private UpdateObject(String id, String number, String date, String changes){
        this.id = id;
        this.number = number;
        this.date = date;
        this.changes = changes;

    }

    public static UpdateObject createDefault(){
        return new UpdateObject("0","0","0000-00-00 00:00:00","0");
    }
    public static IJsonParser getParser(){

        return   new IJsonParser<UpdateObject>() {
            @Override
            public UpdateObject parse(ResponseData data) {
                try {
                    // The body must be a JSON object with the keys id, nb, date and changes.
                    // JSONObject.getString throws on a missing key, and a malformed body also
                    // throws, so such a response yields the default object with number "0" instead
                    // of an exception.
                    JSONObject object = new JSONObject(data.getBody());
                    String id = object.getString("id");
                    String number = object.getString("nb");
                    String date = object.getString("date");
                    String changes = object.getString("changes");

                return new UpdateObject(id, number, date, changes);
                }catch (Exception e){
                    e.printStackTrace();
                    return UpdateObject.createDefault();

                }
            }
        };
    }

    public String getNumber() {
        return number;
    }
}
