/*
 * Keeps the data layer's adapter in one static slot that setAdapter replaces; until one is set,
 * getAdapter returns null and assertFail and onException do nothing.
 */
package com.uc.base.data.adapter;

/**
 * Holds the app's adapter for the data layer.
 */
public class QuakeAdapterHelper {
    private static QuakeAdapterInterface sAdapter;

    public static void setAdapter(QuakeAdapterInterface adapter) {
        sAdapter = adapter;
    }

    public static QuakeAdapterInterface getAdapter() {
        return sAdapter;
    }

    public static void assertFail(String errMsg) {
        if (sAdapter != null) {
            sAdapter.assertFail(errMsg);
        }
    }

    public static void onException(Throwable throwable) {
        if (sAdapter != null) {
            sAdapter.onException(throwable);
        }
    }
}
