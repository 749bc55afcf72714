package com.zennera.geofencing;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GIF decoding (pl.droidsonroids.gif) is native code that does not run on the test JVM: a GIF
 * view shows its image as a plain one, the way GifImageView does with a resource it cannot
 * decode. Set for all tests in robolectric.properties, so that they share one sandbox (and so one
 * replacement server).
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        // Returning false means the resource was not set as a GIF, so the view goes on to load it
        // as a plain image.
        return false;
    }
}
