/*
 * Copies an image file into the device's public Pictures collection so it shows up in the gallery,
 * and reports the outcome through one static callback. From Android R the copy goes through a
 * MediaStore insert that stays pending until written; below R the file is written straight to the
 * public Pictures directory and handed to the media scanner. The callback is shared across the
 * process, so it has to be set before shareToSystemAlbum for results to be reported.
 */
package com.welmelin.fci.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ImageHelper {
    public static void shareToSystemAlbum(Context context,String file){
        if (TextUtils.isEmpty(file)) {
            if (callback != null) {
                callback.onFailure("The share image url is empty");
            }
            return;
        }
        try {
            Date date = new Date();

            File shareFile = new File(file);

            // Prefixing the current clock millis makes repeated saves of the same file distinct; a
            // clock value of 1234 turns shot.png into 1234shot.png.
            String title = date.getTime() + shareFile.getName();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Log.d("Laney", "SDK 30");
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // IS_PENDING hides the new entry from other apps until the bytes are written and
                // the flag is cleared below.
                values.put(MediaStore.Images.Media.IS_PENDING, true);

                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    if (callback != null) {
                        callback.onFailure("failed when create uri");
                    }
                    return;
                }

                copy(shareFile, uri, resolver);

                // Clearing values leaves only IS_PENDING=false, so the update changes just that
                // column.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, false);

                resolver.update(uri, values, null, null);
            }else{
                String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        + "/" + title;
                copy(shareFile, new File(savePath));

                String[] paths = {savePath};
                // Scanning the new path makes the media store index it; the null MIME types and
                // callback let the scanner infer the type without reporting back.
                MediaScannerConnection.scanFile(context, paths,null, null);
            }

            if(callback != null) {
                callback.onSuccess();
            }
        }catch (Exception ex){
            Log.e("probe", "shareToSystemAlbum", ex);
            if (callback != null) {
                callback.onFailure("Exception:" + ex.getMessage());
            }
        }
    }

    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream; try-with-resources closes both streams even if a
            // write throws.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    public static void copy(File src, Uri dst, ContentResolver resolver) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = resolver.openOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }


    // Callback
    private static Callback callback;

    public interface Callback {

        void onSuccess();

        void onFailure(String error);
    }

    public static void setCallback(Callback callback) {
        ImageHelper.callback = callback;
    }
}
