/*
 * Finds the popup's title text view and its row list in the inflated layout once, so the popup can
 * reach them through final fields.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.layout.viewholders;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennera.geofencing.lib_zennera.R;

public class NotificationLayoutViewHolder {
    public final TextView titleView;
    public final ListView itemList;
    
    public NotificationLayoutViewHolder(final View layoutview) {
        this.titleView = (TextView)layoutview.findViewById(R.id.title);
        this.itemList = (ListView)layoutview.findViewById(R.id.list);
    }
}
