package com.uc.base.push.business.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uc.base.push.business.delegate.IBitmapDelegate;

import java.io.InputStream;

/**
 * Decodes and scales icons with the platform's BitmapFactory.
 */
public class DefaultIconLoader implements IBitmapDelegate {

    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }

    @Override
    public Bitmap createBitmap(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Scales to the size; without force a bitmap already within it is kept.
     */
    @Override
    public Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, boolean force) {
        if (bitmap == null || (!force && bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
