/*
 * Glide calls transform with the decoded bitmap and the target size. The crop runs first, so the
 * corners are cut from the bitmap at its final size. equals, hashCode and updateDiskCacheKey all
 * depend only on the pixel radius, so two instances with the same radius share cache entries.
 */
package cn.selvelio.education.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation: centre-crops the picture to the target size and rounds its corners by
 * the given radius in dp.
 */
public class RoundTransform extends BitmapTransformation {
    private static final String ID = "cn.selvelio.education.utils.RoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

    private final int radius;

    public RoundTransform(Context context, int radiusDp) {
        // The radius is turned into pixels once, here, so the cache identity follows pixels:
        // different dp values that round to the same pixels share one key.
        radius = S.dp2px(context, radiusDp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundTransform && ((RoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius follows the class id as four big-endian bytes, which matches what equals
        // compares.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
