/*
 * Builds a device description from android.os.Build fields plus fixed version name and version
 * code constants, either as a JSON string or as "KEY : value" lines.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.os.Build;

import org.json.JSONObject;

public class PhoneTools {
    public static String getDeviceInfo(boolean asJSON) {
        // A JSON error is printed and "{}" is returned. The text form cannot reach that path.
        try{
            if (asJSON) {
                JSONObject object = new JSONObject();
                object.put("MANUFACTURER",Build.MANUFACTURER);
                object.put("BRAND",Build.BRAND);
                object.put("MODEL",Build.MODEL);
                object.put("BOARD",Build.BOARD);
                object.put("VERSION_NAME","1.1.9 GMS");
                object.put("VERSION_CODE",14);
                return object.toString();
            }
            else {
                return "MANUFACTURER : " + Build.MANUFACTURER + "\n" +
                        "BRAND : " + Build.BRAND + "\n" +
                        "MODEL : " + Build.MODEL + "\n" +
                        "BOARD : " + Build.BOARD + "\n" +
                        "VERSION_NAME : 1.1.9 GMS\n" +
                        "VERSION_CODE : 14\n";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "{}";
    }
}
