/*
 * Loads an image for an arbitrary model object into an ImageView.
 */
package com.zennera.geofencing.lib_zennera.androidz.interfaces;

import android.widget.ImageView;

public interface IImageFactory {
    void loadImage(ImageView view, Object model);
}
