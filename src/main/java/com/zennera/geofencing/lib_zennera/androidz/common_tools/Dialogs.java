/*
 * Holds at most one current dialog for a context. Showing a new dialog or a progress spinner first
 * dismisses the one held before, and dismiss closes whichever dialog is held.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class Dialogs {
    private Context context;
    private Dialog dialog;

    public Dialogs(Context context) {
        this.context = context;
    }


    public  void dismiss(){
        if (dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * An exception while dismissing or showing is printed, and the passed dialog is returned
     * either way.
     */
    public Dialog show(Dialog dialog) {

        try {
            dismiss();
            this.dialog = dialog;
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public void  showProgress(String caption){
        dismiss();

        // The dialog is indeterminate and cannot be cancelled, so the back key does not close it.
        // Only dismiss or a later show closes it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(caption);
        progressDialog.setCancelable(false);
        this.dialog = progressDialog;
        progressDialog.show();

    }
}
