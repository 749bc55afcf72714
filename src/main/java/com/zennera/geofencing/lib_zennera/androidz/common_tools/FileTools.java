/*
 * File helpers over the app's private files directory, plus a Picasso Target that downloads an
 * image and stores it there as a JPEG. findFile matches an exact "name.extension" and is used by
 * hasFile and loadCachedImage. PicassoImageSaver writes the image under a name that findFile can
 * look up later and reports the stored name and the bitmap to an Action2 callback.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zennera.geofencing.lib_external.CircleTransform;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action2;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.UUID;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class FileTools {
    /**
     * Example: ("avatar", "jpg") matches only "avatar.jpg". A null extension becomes "", so the
     * match is then "avatar." with a trailing dot. Returns the first match, or null when there is
     * none.
     */
    public static File findFile(Context context, final String fileName, String extension){
        if (extension== null){
            extension = "";
        }
        final String finalExtension = extension;
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().equals(fileName+"."+ finalExtension);
            }
        };
        File[] files = context.getFilesDir().listFiles(filter);
        if (files.length > 0) {
            return files[0];
        }
        return null;
    }

    public  static void deleteJpgFiles(Context context){
        File[] files = context.getFilesDir().listFiles();
        for (File f:
                files) {
            // Only names that end in lowercase "jpg" after the last dot are deleted. Files ending
            // in "JPG" or "jpeg" stay.
            if (getExtension(f).equals("jpg")){
                f.delete();
            }
        }
    }

    /**
     * Takes the text after the last dot, so "photo.jpg" gives "jpg". A name with no dot gives the
     * whole name, because lastIndexOf returns -1 and substring(0) is the full string.
     */
    public static String getExtension(File file){
        String fileName = file.getName();
        String extension = "";
        try{
            extension = fileName.substring(fileName.lastIndexOf(".")+1);
        }
        catch (Exception ex){
        }
        return extension;
    }

    public static boolean hasFile(Context context, String filename, String extension) {
        return findFile(context, filename, extension)!= null;
    }

    /**
     * Loads the cached file into the view, fitted to the view's size and passed through
     * CircleTransform. Returns false and loads nothing when the file is absent.
     */
    public static boolean loadCachedImage(Context context, String filename, String extension,  ImageView view) {
        File f = FileTools.findFile(context, filename, extension);
        if (f != null) {
            Picasso.with(context).load(f).fit().transform(new CircleTransform()).into(view);
            return true;
        }
        return false;
    }

    public static PicassoImageSaver createImageSaver(Context context, String imageUrl, String fileName, String extension) {
        return new PicassoImageSaver(context, imageUrl, fileName,extension);
    }
    /**
     * Picasso keeps only a weak reference to a Target, so the caller must hold this saver until a
     * callback runs. The callback gets (stored name, bitmap) on success and (null, null) on
     * failure.
     */
    public static class PicassoImageSaver implements Target {
        private Context context;
        private Action2 callback;
        private String url;
        private String fileName;
        private String extension;

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            ListenerExecutor.invokePair(callback,null,null);
        }
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            String fileName = null;
            try {
                // Without a base name, a random UUID with no extension is used, so the caller
                // learns the stored name only from the callback.
                if (this.fileName == null){
                    fileName = UUID.randomUUID().toString();
                }
                else{
                    fileName = this.fileName +"."+extension;
                }

                if (this.fileName != null) {
                    context.deleteFile(this.fileName);
                }
                // openFileOutput in private mode replaces any file that has the same name. The
                // bitmap is written as a JPEG at quality 80.
                FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

                out.close();
                Debugger.printFilesDir(context);
                ListenerExecutor.invokePair(callback,fileName,bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                ListenerExecutor.invokePair(callback,null,null);
            }
        }
        public PicassoImageSaver(Context context, String imageUrl, String fileName, String extension) {
            this.context = context;
            this.fileName = fileName;
            this.url = imageUrl;
            this.extension = extension;
        }

        /**
         * Starts the download. Results arrive through the Target callbacks on the main thread,
         * where Picasso delivers them, so the file is also written there.
         */
        public void start(){
            Picasso.with(context).load(url).into(this);
        }

        /**
         * Returns this, so setCallback can be chained before start.
         */
        public PicassoImageSaver setCallback(Action2 callback) {
            this.callback = callback;
            return this;
        }
    }
}
