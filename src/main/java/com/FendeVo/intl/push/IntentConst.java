/*
 * Action and extra keys for the intent that a push notification click sends, with "push" marking
 * the caller.
 */
package com.FendeVo.intl.push;

public class IntentConst {

    public static final String ACTION_INVOKE = "com.FendeVo.intent.action.INVOKE";

    public static final String KEY_CALLER = "caller";

    public static final String KEY_DATA = "data";


    public static final String KEY_OPEN_URL = "url";

    public static final String VAL_PD_PUSH = "push";
}
