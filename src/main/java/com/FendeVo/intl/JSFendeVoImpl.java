/*
 * JavaScript bridge object whose two methods return small JSON strings to page scripts.
 * getUserInfo wraps the value UTDevice.getUtdid gives for the shared application context, with
 * encode_type set to "none". getAppInfo returns a fixed app name and version.
 */
package com.FendeVo.intl;

import android.webkit.JavascriptInterface;

import com.uc.common.util.os.ApplicationContext;
import com.ut.device.UTDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class JSFendeVoImpl {
    public static final String JS_KEY_UTDID = "utdid";
    public static final String JS_KEY_ENCODE_TYPE = "encode_type";
    public static final String JS_KEY_APP = "app";
    public static final String JS_KEY_VERSION = "version";

    public static final String JS_API_DEF_GET_USER_INFO = "getUserInfo";
    public static final String JS_API_DEF_GET_APP_INFO = "getAppInfo";

    @JavascriptInterface
    public String getUserInfo() {
        String utdid = UTDevice.getUtdid(ApplicationContext.get());
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so a null utdid yields just {"encode_type":"none"}.
            jsonObject.putOpt(JS_KEY_UTDID, utdid);
            jsonObject.putOpt(JS_KEY_ENCODE_TYPE, "none");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public String getAppInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(JS_KEY_APP, "FendeVoApp");
            // The version is a literal, not read from the package, giving
            // {"app":"FendeVoApp","version":"1.4"}.
            jsonObject.putOpt(JS_KEY_VERSION, "1.4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
