package com.draralix.musicsense.util.images;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    /**
     * Writes the bitmap as PNG under the given name into the app's external cache folder, where
     * other apps can read it through a file or FileProvider uri. Returns null when the folder is
     * not available or the write fails.
     */
    public static File savePicture(Context context, Bitmap bitmap, String name) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            return null;
        }
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
