/*
 * Prints the absolute path of each entry in the app's private files directory to standard output,
 * one per line.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.content.Context;

public class Debugger {
    public static void printFilesDir(Context context) {
        for (int i =0;i<context.getFilesDir().listFiles().length;i++){
            System.out.println(context.getFilesDir().listFiles()[i].getAbsolutePath());
        }
    }
}
