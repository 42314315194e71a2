/*
 * Finds the name of the current process. On Android P and later it comes from the platform. On
 * older releases it matches this process's pid against the ActivityManager's running processes,
 * which needs ApplicationContext.init to have run first.
 */
package com.uc.common.util.os;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class ProcessUtil {

    /**
     * The name of the process this code runs in, known already during Application.onCreate.
     */
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        Context context = ApplicationContext.get();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Null when there is no ActivityManager, it lists no processes, or none of them has this
        // pid.
        return null;
    }
}
