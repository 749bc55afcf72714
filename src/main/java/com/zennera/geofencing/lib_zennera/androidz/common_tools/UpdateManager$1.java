package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.app.Activity;

class UpdateManager$1 extends AutoUpdate{
    Dialogs dialog;
    Activity activity;

    protected void onPostExecute(Boolean paramBoolean)
    {
        super.onPostExecute(paramBoolean);

        this.dialog.dismiss();
    }

    protected void onProgressUpdate(String... paramVarArgs)
    {
        super.onProgressUpdate(paramVarArgs);

        if (paramVarArgs.length > 0){

        this.dialog.showProgress(paramVarArgs[0]);

        }
    }

    protected void onPreExecute()
    {
        super.onPreExecute();

        this.dialog = new Dialogs(this.activity);
    }
}
