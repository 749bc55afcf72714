package com.zennera.geofencing.lib_zennera.androidz.ui.activities;

import android.nfc.Tag;
import android.util.Log;

import java.util.ArrayList;

// Reads all blocks of a tag and hands the result to the listener.
class TagReader implements Runnable {

    NfcActivity.OnReadingFinished listener;
    NfcActivity activity;
    Tag tag;

    @Override
    public void run() {
        Log.e(NfcActivity.TAG, "Start Reading");
        ArrayList list= activity.readMifareTag(tag);
        if(listener!=null){
            listener.onReadingFinished(list);
        }
    }
}
