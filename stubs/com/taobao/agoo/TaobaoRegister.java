/*
 * Stand-in for the push service SDK (com.taobao.agoo), which no registry serves and whose server can't be
 * had here. Registration answers with a device token made once and kept; an alias bind
 * always succeeds; click and dismiss reports are recorded in preferences. Nothing is sent.
 */
package com.taobao.agoo;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.accs.AccsException;

import java.util.UUID;

public class TaobaoRegister {
    public static final String PREFS = "taobao_register";
    public static final String KEY_DEVICE_TOKEN = "device_token";
    public static final String KEY_ALIAS = "alias";
    public static final String PREFIX_CLICK = "click_";
    public static final String PREFIX_DISMISS = "dismiss_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setAgooMsgReceiveService(String serviceClassName) {
        sReceiveService = serviceClassName;
    }

    private static String sReceiveService;

    public static synchronized void register(Context context, String tag, String appKey, String appSecret,
                                             String ttid, IRegister callback) throws AccsException {
        if (appKey == null || appKey.length() == 0) {
            throw new AccsException("appkey is empty");
        }
        SharedPreferences sp = prefs(context);
        String token = sp.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_TOKEN, token).commit();
        }
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    public static void setAlias(Context context, String alias, ICallback callback) {
        prefs(context).edit().putString(KEY_ALIAS, alias).commit();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void clickMessage(Context context, String msgId, String extData) {
        prefs(context).edit().putString(PREFIX_CLICK + msgId, extData).commit();
    }

    public static void dismissMessage(Context context, String msgId, String extData) {
        prefs(context).edit().putString(PREFIX_DISMISS + msgId, extData).commit();
    }
}
