/*
 * A process-wide singleton holds the output folder. compressToFile reads the source's bounds,
 * decodes at a power-of-two reduction, finishes scaling and rotating with one matrix, then writes
 * over any earlier file of that name.
 */
package com.draralix.musicsense.util.compression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture file to fit MAX_WIDTH x MAX_HEIGHT and writes it again as JPEG, turned upright
 * by its EXIF orientation, into the cache folder under the same name.
 */
public class Compressor {

    private static final int MAX_WIDTH = 612;
    private static final int MAX_HEIGHT = 816;
    private static final int QUALITY = 80;

    private static Compressor sInstance;
    private final File destinationDir;

    private Compressor(Context context) {
        destinationDir = new File(context.getCacheDir(), "images");
    }

    public static synchronized Compressor getDefault(Context context) {
        if (sInstance == null) {
            sInstance = new Compressor(context.getApplicationContext());
        }
        return sInstance;
    }

    public File compressToFile(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = options.outWidth;
        // Capped at 1, so small pictures are not enlarged: 2448x3264 gives min(612/2448, 816/3264)
        // = 0.25.
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / width, (float) MAX_HEIGHT / options.outHeight));
        // Decodes at the largest power-of-two reduction that is not below the target size.
        options.inSampleSize = 1;
        // With scale 0.25 the loop goes 1, 2, 4 and stops as 0.25*4*2 = 2 > 1, decoding at
        // 612x816.
        while (scale * options.inSampleSize * 2 <= 1) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        Matrix matrix = new Matrix();
        // The scaling left after sampling: in the example above it is 2448*0.25/612 = 1; for a
        // 1000-wide picture the sample stays 1 and rest is 0.612.
        float rest = width * scale / bitmap.getWidth();
        matrix.postScale(rest, rest);
        // Only the three plain rotations change the matrix; any other value, including a missing
        // tag read as 0, leaves the picture unturned.
        switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        destinationDir.mkdirs();
        File compressed = new File(destinationDir, file.getName());
        FileOutputStream out = new FileOutputStream(compressed);
        result.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        out.close();
        return compressed;
    }
}
