/*
 * Holds one shared partial wake lock, created on first use and not reference counted. However many
 * acquire calls are made, one release undoes them, and each acquire is capped by a 30-second
 * timeout.
 */
package com.uc.base.push.business.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a notification is being built and posted.
 */
public class PushNotificationWakeLock {
    private static final long TIMEOUT_MILLIS = 30 * 1000;
    private static PowerManager.WakeLock sCpuWakeLock;

    public static synchronized void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Without a PowerManager nothing is held, and releaseCpuLock then finds no lock.
            if (pm == null) {
                return;
            }
            sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "push:notification");
            sCpuWakeLock.setReferenceCounted(false);
        }
        sCpuWakeLock.acquire(TIMEOUT_MILLIS);
    }

    public static synchronized void releaseCpuLock() {
        if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
            sCpuWakeLock.release();
        }
    }
}
