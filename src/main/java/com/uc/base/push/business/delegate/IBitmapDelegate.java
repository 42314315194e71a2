/*
 * Contract for decoding a bitmap from a stream and rescaling one to a target width and height.
 */
package com.uc.base.push.business.delegate;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface IBitmapDelegate {
    public Bitmap createBitmap(InputStream inputStream);
    
    public Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, boolean force);
}
