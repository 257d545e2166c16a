/*
 * Turns an image file URI into a Base64 JPEG string. The file at the URI's path is compressed by
 * Compressor into a new file, decoded to a Bitmap, re-encoded as JPEG at quality 100 and then
 * Base64-encoded. Any exception on the way is reported to Crashlytics and yields null.
 */
package com.draralix.musicsense.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.draralix.musicsense.App;
import com.draralix.musicsense.util.compression.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtil {
    public String toBase64(Uri outUri) {
        String result = null;

        try {
            // Only the URI's path is used, so the URI must name a local file.
            final File file = new File(outUri.getPath());

            File compressedImageFile = Compressor
                    .getDefault(App.get())
                    .compressToFile(file);

            Bitmap bm = BitmapFactory.decodeFile(compressedImageFile.getAbsolutePath());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
            byte[] byteArrayImage = baos.toByteArray();

            Log.d("FileBase64", "file to byteArray");

            // Base64.DEFAULT wraps its output into lines, so the result contains newline
            // characters.
            result = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            Log.d("FileBase64", "file encoded " + result.length());
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
