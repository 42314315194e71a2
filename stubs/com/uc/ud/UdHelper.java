/*
 * Stand-in for the process keep-alive library (com.uc.ud), which no registry serves: it keeps
 * nothing alive and only logs that it was asked to.
 */
package com.uc.ud;

import android.content.Context;
import android.util.Log;

public class UdHelper {

    public static void startAllDaemonStrategy(Context context) {
        Log.i("UdHelper", "keep-alive strategies requested for " + context.getPackageName());
    }
}
