/*
 * Shows a list of dialogs one after another. Each dismissal removes the first dialog and shows the
 * next one, and the onDone action runs with null once the list is empty.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.app.Dialog;
import android.content.DialogInterface;

import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;

import java.util.ArrayList;

public class DialogQueue
{
    private ArrayList<Dialog> dialogs= new ArrayList<>();

    /**
     * Recursion through the dismiss listener keeps the list order. Call this on the UI thread, as
     * Dialog.show requires. With an empty list, onDone runs at once, and a null onDone is skipped.
     */
    public void showNext(final Action onDone)
    {
        if(dialogs.size()>0)
        {
            dialogs.get(0).setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialogInterface)
                {
                    dialogs.remove(0);
                    showNext(onDone);
                }
            });
            dialogs.get(0).show();
        }
        else
        {
            if(onDone!=null)onDone.accept(null);
        }
    }
}
