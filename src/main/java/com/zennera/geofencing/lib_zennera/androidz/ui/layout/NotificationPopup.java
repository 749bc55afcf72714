/*
 * Shows a popup with a title and a list of rows. Each row is a Triple: two display strings and an
 * action that runs when the row is tapped. The constructor inflates the layout, binds its views
 * through a view holder, attaches the adapter, and wires both the title property and the row click
 * listener. A tap dismisses the popup and then runs that row's action with the tapped view.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennera.geofencing.lib_zennera.androidz.ui.layout.layoutproperty.NotificationLayoutProperty;
import com.zennera.geofencing.lib_zennera.androidz.ui.layout.viewholders.NotificationLayoutViewHolder;
import com.zennera.geofencing.lib_zennera.javaz.implementation.SimpleProperty;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.object.Triple;

import com.zennera.geofencing.lib_zennera.R;

public class NotificationPopup implements AdapterView.OnItemClickListener {
    private NotificationLayoutProperty layoutProperty;
    private NotificationLayoutViewHolder viewHolder;
    private NotificationCustomArrayAdapter adapter;
    private PopupWindow popupWindow;

    /**
     * Row adapter: first fills text1 and second fills text2, while third is only read when a row
     * is clicked.
     */
    private class NotificationCustomArrayAdapter extends ArrayAdapter<Triple<String, String, Action<View>>> {
        public NotificationCustomArrayAdapter(Context context) {
            super(context, R.layout.notification_popup_row);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled row is reused as is and only its two texts are rebound, so any other
            // state set on that row view carries over.
            if (convertView == null) {
                view = View.inflate(getContext(), R.layout.notification_popup_row, null);
            } else view = convertView;
            TextView text1 = view.findViewById(R.id.text1);
            TextView text2 = view.findViewById(R.id.text2);
            text1.setText(getItem(position).first);
            text2.setText(getItem(position).second);
            return view;
        }
    }

    private void setItemClickListener() {
        viewHolder.itemList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, int position, long id) {
        // Dismissing before the action runs means the popup is already closed, whatever the action
        // then does.
        hide();
        Action<View> action = adapter.getItem(position).third;
        ListenerExecutor.invokeSingle(action, view);
    }

    public NotificationPopup(Context context) {
        View popupView = View.inflate(context, R.layout.notification_popup, null);
        layoutProperty = new NotificationLayoutProperty();
        viewHolder = new NotificationLayoutViewHolder(popupView);
        // onItemClick reads actions from this adapter, so it is created and attached before the
        // click listener is set at the end of the constructor.
        adapter=new NotificationCustomArrayAdapter(context);
        viewHolder.itemList.setAdapter(adapter);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable((Resources) null, (String) null));
        popupWindow.setOutsideTouchable(true);
        observeTitle();
        setItemClickListener();
    }

    public void observeTitle() {
        layoutProperty.title.setChangeListener(new SimpleProperty.PropertyChangeListener<String>() {
            @Override
            public void onChanged(String oldValue, String newValue) {
                // A null title is ignored, so setting the property to null leaves the last text on
                // screen. The property holds a single listener, so calling observeTitle again
                // replaces this one.
                if (newValue != null)
                    viewHolder.titleView.setText(newValue);
            }
        });
    }

    public void hide() {
        if (popupWindow.isShowing()) popupWindow.dismiss();
    }
}
