/*
 * Holds the bitmaps, vibration flag and message shared by the strategy and styles for one
 * notification. clear sets every field, including the boxed Boolean, back to null.
 */
package com.uc.base.push.business.core.notification;

import android.graphics.Bitmap;

import com.uc.base.push.business.model.PushMsg;

/**
 * NotificationData 封装了样式需要的数据以及样式需要的价值态信息。
 * 避免这些数据散落在各地方。
 * */
public class NotificationData {
    public Bitmap mIconBitmap;
    public Bitmap mPosterBitmap;
    public Bitmap mSmallIconBitmap;
    public Boolean mAllowVibrate; //是否允许震动
    public PushMsg mPushMsg;
    public void clear() {
        mIconBitmap = null;
        mPosterBitmap = null;
        mSmallIconBitmap = null;
        mAllowVibrate = null;
        mPushMsg = null;
    }
}
