/*
 * Reads the screen width and height in pixels from the application context's resources on each
 * call; nothing is cached.
 */
package com.uc.common.util.device;

import com.uc.common.util.os.ApplicationContext;

public class DisplayUtil {

    public static int getScreenWidth() {
        return ApplicationContext.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return ApplicationContext.get().getResources().getDisplayMetrics().heightPixels;
    }
}
