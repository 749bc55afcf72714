/*
 * Asks a server whether a newer build exists, and provides a download task that shows its progress
 * in a dialog. checkForUpdate posts platform=ANDROID to the stored URL and parses the reply into
 * an UpdateObject. It tells the callback true only when the returned number is greater than 14,
 * the same constant that PhoneTools reports as VERSION_CODE.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.app.Activity;

import com.zennera.geofencing.lib_zennera.androidz.objects.UpdateObject;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.tools.Converter;
import com.zennera.geofencing.lib_zennera.javaz.web.Connection;
import com.zennera.geofencing.lib_zennera.javaz.web.ParsedCallback;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.lib_zennera.javaz.web.parsers.WebResultParser;

import java.util.HashMap;

public class UpdateManager {

    private static String TAG = "UpdateManager";
    private String url;
    private String appKey;

    public UpdateManager(String url, String appKey) {
        this.url = url;
        this.appKey = appKey;
    }

    /**
     * callback must be non-null, because both branches call it directly.
     */
    public void checkForUpdate(final Action callback) {
        HashMap<String,String> p=new HashMap<>();
        p.put("platform","ANDROID");

        Connection.getInstance().postParsedAsync(url, p, new ParsedCallback<WebResult<UpdateObject>>(new WebResultParser<UpdateObject>(UpdateObject.getParser()))  {
            @Override
            public void onResult(WebResult<UpdateObject> result) {
                if (result.successful){
                    // A number that cannot be parsed becomes -1, so it never counts as newer.
                    // Example: "15" gives true, while "14" or "abc" gives false.
                    int n=Converter.parseIntOrDefault(result.result.getNumber(),-1);
                    callback.accept(n>14);
                }
                else {
                    // On failure, the server's message is logged and the callback gets false.
                    LoggerService.getInstance().log(TAG,result.getSqlResult().message);
                    callback.accept(false);
                }
            }
        });

    }

    /**
     * An update download that shows its progress in a dialog of the given activity.
     */
    static class ProgressAutoUpdate extends AutoUpdate {
        Dialogs dialog;
        Activity activity;

        ProgressAutoUpdate(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * Dismisses the progress dialog on the UI thread, whether the download succeeded or not.
         */
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            this.dialog.dismiss();
        }

        /**
         * Each progress message replaces the current dialog with a new spinner showing that text.
         * AutoUpdate publishes one message, "Downloading...".
         */
        protected void onProgressUpdate(String... messages) {
            super.onProgressUpdate(messages);
            if (messages.length > 0) {
                this.dialog.showProgress(messages[0]);
            }
        }

        /**
         * Runs on the UI thread before the download starts, so the dialog holder exists before any
         * progress message arrives.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new Dialogs(this.activity);
        }
    }
}
