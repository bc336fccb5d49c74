/*
 * Decodes a photo in two passes, first for its size and then at a power-of-two sample that keeps
 * it at least the target width. The decoded image is then resized with the EXIF rotation in mind
 * and finally rotated upright. A file that cannot be decoded raises IOException.
 */
package com.nortatra.uwanjani.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Reads a photo file as a bitmap scaled to a target width (keeping its proportions) and turned
 * upright as its EXIF orientation says.
 */
public class BitmapScaler {

    private final File file;
    private final int targetWidth;

    public BitmapScaler(File file, int targetWidth) {
        this.file = file;
        this.targetWidth = targetWidth;
    }

    public Bitmap getScaled() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the stored width and height; no pixels are loaded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Keeps doubling while the halved width still reaches the target. For a 4000-pixel image
        // and a target of 800: 2000 and 1000 pass, 500 does not, so the sample is 4 and the decode
        // is 1000 wide.
        while (bounds.outWidth / (options.inSampleSize * 2) >= targetWidth) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Could not read the image " + file.getName());
        }

        int orientation = new ExifInterface(file.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        boolean sideways = degrees == 90 || degrees == 270;

        // For a 90 or 270 degree photo, the stored height becomes the width once it is turned
        // upright.
        int uprightWidth = sideways ? bitmap.getHeight() : bitmap.getWidth();
        int uprightHeight = sideways ? bitmap.getWidth() : bitmap.getHeight();
        // Height keeps the upright proportions. Example: stored 1000x750 at 90 degrees is upright
        // 750x1000; for a target of 600 the height is 800. The stored image is scaled to 800x600
        // and rotated to 600x800. At least 1 pixel.
        int height = Math.max(1, Math.round(uprightHeight * (targetWidth / (float) uprightWidth)));
        Bitmap scaled = sideways
                ? Bitmap.createScaledBitmap(bitmap, height, targetWidth, true)
                : Bitmap.createScaledBitmap(bitmap, targetWidth, height, true);

        // Unrotated photos need no second bitmap.
        if (degrees == 0) return scaled;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
    }
}
