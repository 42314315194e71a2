/*
 * Tells, through one shared eagerly created instance, whether a package is installed on the
 * device.
 */
package com.FendeVo.intl;

import android.content.pm.PackageManager;

import com.uc.common.util.os.ApplicationContext;

public class PackageUtil {
    private static final PackageUtil sInstance = new PackageUtil();

    public static PackageUtil getInstance() {
        return sInstance;
    }

    public boolean isInstalled(String packageName) {
        try {
            // Flags 0 fetch only basic info; the lookup throws NameNotFoundException when the
            // package is absent.
            ApplicationContext.get().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
