/*
 * Sorts the active connection into the NETWORK_CLASS codes and reads the JVM proxy properties.
 * getNetworkClass checks, in order, whether a network is connected, whether it is Wi-Fi, and
 * whether it is mobile, then maps the mobile subtype to a generation. isWifiNetwork is built on
 * it.
 */
package com.uc.common.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.uc.common.util.os.ApplicationContext;

public class NetworkUtil {
    /**
     * The codes are not ordered by speed: WIFI is 5 and 4G is 6, so compare them only for
     * equality.
     */
    public static final int NETWORK_CLASS_NO_NETWORK = -1;
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_2G = 1;
    public static final int NETWORK_CLASS_2_5G = 2;
    public static final int NETWORK_CLASS_2_75G = 3;
    public static final int NETWORK_CLASS_3G = 4;
    public static final int NETWORK_CLASS_WIFI = 5;
    public static final int NETWORK_CLASS_4G = 6;

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationContext.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getNetworkClass() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that is present but not connected, for example one still connecting, counts as
        // none.
        if (info == null || !info.isConnected()) {
            return NETWORK_CLASS_NO_NETWORK;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_CLASS_WIFI;
        }
        // Any other type, such as ethernet or bluetooth, is unknown rather than mobile.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_CLASS_UNKNOWN;
        }
        // A subtype of NETWORK_TYPE_HSPAP returns NETWORK_CLASS_3G (4); an unlisted subtype, such
        // as NETWORK_TYPE_GSM, falls to unknown.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NETWORK_CLASS_2_5G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NETWORK_CLASS_2_75G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_CLASS_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_CLASS_4G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    public static boolean isWifiNetwork() {
        return getNetworkClass() == NETWORK_CLASS_WIFI;
    }

    /**
     * The system's HTTP proxy host, null when none is set.
     */
    public static String getProxyHost() {
        String host = System.getProperty("http.proxyHost");
        // An empty property is treated the same as an unset one.
        return host == null || host.length() == 0 ? null : host;
    }

    public static int getProxyPort() {
        try {
            // An unset property gives the default "-1", parsed to -1; a non-numeric value is
            // caught and also gives -1.
            return Integer.parseInt(System.getProperty("http.proxyPort", "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
