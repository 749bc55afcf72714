package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class AutoUpdate extends AsyncTask<String, String, Boolean>{

    private Context context;

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            publishProgress("Downloading...");
            String path = strings[0];
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.connect();
            File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            sdCard.mkdirs();
            File file = new File(sdCard, UUID.randomUUID().toString().substring(0,6) + ".apk");
            if(file.exists()) {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            InputStream inputStream = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            while ((bufferLength = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, bufferLength);
            }

            fos.close();
            inputStream.close();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(file.getAbsolutePath())), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);


        } catch (Exception e) {
            Log.e("AutoUpdate", "doInBackground: error", e);
            return false;
        }
        return true;
    }
}
