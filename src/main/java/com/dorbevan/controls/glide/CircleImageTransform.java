/*
 * A Glide bitmap transformation that crops each image to a centred circle with Glide's circleCrop
 * at the requested output size. Its disk-cache key, equals and hashCode rest only on the fixed ID,
 * so all instances count as the same transformation for caching.
 */
package com.dorbevan.controls.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation that crops the image to a centred circle.
 */
public class CircleImageTransform extends BitmapTransformation {
    /**
     * Changing this string changes the cache key, so images cached under the old key are not
     * reused.
     */
    private static final String ID = "com.dorbevan.controls.glide.CircleImageTransform";

    public CircleImageTransform(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // CHARSET comes from Glide's Key interface.
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleImageTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
