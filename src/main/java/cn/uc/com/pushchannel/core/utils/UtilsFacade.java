package cn.uc.com.pushchannel.core.utils;

import android.content.Context;

/**
 * Hands the application context to the channel's utilities.
 */
public class UtilsFacade {

    public static void initilize(Context context) {
        FileFlags.init(context.getApplicationContext());
    }
}
