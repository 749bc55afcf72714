/*
 * Runnable that reads a tag's blocks through fragment.readTagBlocks and passes the list to
 * listener when one is set. The fields must be set before run is called.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.fragments;

import android.nfc.Tag;
import android.util.Log;

import java.util.ArrayList;

class TagReadTask implements Runnable {
    Tag tag;
    NfcFragment.OnReadingFinished listener;
    NfcFragment fragment;
    @Override
    public void run () {
        Log.e(NfcFragment.TAG, "Start Reading");
        ArrayList blocks = fragment.readTagBlocks(tag);
        if (listener != null)
            listener.onReadingFinished(blocks);
    }
}
