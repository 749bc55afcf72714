/*
 * Loads one image per page into a single ImageView through an IImageFactory, taking it from
 * resource ids if they are set and otherwise from URIs.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.views.pager;

import android.net.Uri;
import android.widget.ImageView;

import com.zennera.geofencing.lib_zennera.androidz.interfaces.IImageFactory;

public class ImageTitledPager {
    private IImageFactory imageFactory;
    private int[] resourceIds;
    private Uri[] uris;
    private ImageView imageView;

    /**
     * whichList 0 selects resourceIds and 1 selects uris. An out-of-range position loads nothing,
     * so with three ids showPage(3) leaves the current image in place.
     */
    private void showImage(int position, int whichList) {
        if (position >=0 && position < (whichList == 0 ? resourceIds.length : uris.length))
            imageFactory.loadImage(imageView, whichList == 0 ? resourceIds[position] : uris[position]);
    }

    public void setResourceIds(int... resourceIds) {
        this.resourceIds = resourceIds;
    }

    public void showPage(int currentItem) {
        int whichList;
        // Resource ids win when both arrays are set, and with neither set showPage throws.
        if (resourceIds != null) whichList = 0;
        else if (uris != null) whichList = 1;
        else throw new RuntimeException("no image available");
        showImage(currentItem, whichList);
    }

    public ImageTitledPager(IImageFactory imageFactory, ImageView imageView) {
        this.imageView = imageView;
        this.imageFactory = imageFactory;
    }
}
