/*
 * Forwards messages at info, debug, warn and error level to the log printer the host sets on
 * ProcessClient, and drops them silently when none is set.
 */
package com.uc.processmodel.utils;

import android.util.Log;

import com.uc.processmodel.ProcessClient;

public class Logger {

    public static void i(String tag, String msg) {
        // The printer is fetched on every call, so a printer set later is used from the next
        // message on.
        ProcessClient.ILogPrinter printer = ProcessClient.getInstance().getLogPrinter();
        if (printer == null) {
            return;
        }
        printer.printLog(Log.INFO, tag, msg);
    }

    public static void d(String tag, String msg) {
        ProcessClient.ILogPrinter printer = ProcessClient.getInstance().getLogPrinter();
        if (printer == null) {
            return;
        }
        printer.printLog(Log.DEBUG, tag, msg);
    }

    public static void w(String tag, String msg) {
        ProcessClient.ILogPrinter printer = ProcessClient.getInstance().getLogPrinter();
        if (printer == null) {
            return;
        }
        printer.printLog(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        ProcessClient.ILogPrinter printer = ProcessClient.getInstance().getLogPrinter();
        if (printer == null) {
            return;
        }
        printer.printLog(Log.ERROR, tag, msg);
    }
}
