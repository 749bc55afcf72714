/*
 * Downloads an APK on an AsyncTask background thread and keeps it only if it is a package of this
 * app with the same signatures, then opens the system installer on it. The URL is the first
 * execute argument. The Boolean result tells whether the installer was started, and one
 * "Downloading..." progress message is published for subclasses that display it.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.UUID;

public class AutoUpdate extends AsyncTask<String, String, Boolean>{

    private Context context;

    public AutoUpdate(Context context) {
        this.context = context;
    }

    /**
     * Any exception, including a bad URL or a missing argument, is logged and gives false. A true
     * result means only that the installer screen was launched, not that the update was installed.
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            publishProgress("Downloading...");
            String path = strings[0];
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // The app's own folder, which other apps cannot write to.
            File updatesDir = new File(context.getCacheDir(), "updates");
            updatesDir.mkdirs();
            // Six characters of a random UUID give a new file name on each run. A file that
            // already has that name is removed first.
            File file = new File(updatesDir, UUID.randomUUID().toString().substring(0,6) + ".apk");
            if(file.exists()) {
                file.delete();
            }
            try (FileOutputStream fos = new FileOutputStream(file);
                 InputStream inputStream = connection.getInputStream()) {

                // Copies the response body in 1024-byte chunks until read returns -1. The
                // connection is closed in finally, even when the copy fails.
                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, bufferLength);
                }
            } finally {
                connection.disconnect();
            }
            // Only a package of this app, signed like it, is installed.
            PackageManager pm = context.getPackageManager();
            PackageInfo update = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (update == null || !context.getPackageName().equals(update.packageName)
                    || !Arrays.equals(update.signatures, pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures)) {
                // A rejected archive is deleted so that it does not stay in the cache.
                file.delete();
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".updates". It must match a FileProvider
            // declared for this app whose paths cover the cache updates folder, or getUriForFile
            // throws.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".updates", file), "application/vnd.android.package-archive");
            // NEW_TASK lets a context that is not an activity start the installer, and the read
            // grant lets the installer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);


        } catch (Exception e) {
            Log.e("AutoUpdate", "doInBackground: error", e);
            return false;
        }
        return true;
    }
}
