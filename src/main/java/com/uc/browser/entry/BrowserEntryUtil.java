/*
 * Registers a caller-supplied IExceptionHandler by passing it straight to
 * ExceptionHandlerEx.setExceptionHandlerAdapter; nothing is stored here.
 */
package com.uc.browser.entry;

import com.uc.base.util.assistant.ExceptionHandlerEx;

public class BrowserEntryUtil {
    public static void setExceptionHandlerAdapter(IExceptionHandler iExceptionHandlerAdapter) {
        ExceptionHandlerEx.setExceptionHandlerAdapter(iExceptionHandlerAdapter);
    }
}
