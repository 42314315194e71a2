package com.uc.common.util.os;

import android.content.Context;

/**
 * Holds the application's context, set once by the Application at its start.
 */
public class ApplicationContext {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context get() {
        return sContext;
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }
}
