package com.uc.base.push.business.utils;

import android.os.Build;

public class NotificationSystemHelper {

    /**
     * Big picture notifications came with API 16.
     */
    public static boolean isSupportBigPicture() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
