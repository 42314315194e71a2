/*
 * Forwards ProcessClient log lines to android.util.Log at the matching level under the caller's
 * tag; levels other than DEBUG, INFO, WARN and ERROR, such as VERBOSE, print nothing.
 */
package com.FendeVo.intl;

import android.util.Log;

import com.uc.processmodel.ProcessClient;

public class ProcessLogger implements ProcessClient.ILogPrinter {
    @Override
    public void printLog(int level, String tag, String message) {

        switch (level) {
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
            default:
                break;
        }

    }
}
