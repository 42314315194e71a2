/*
 * Builds a PushMsg from push JSON in one of two layouts, chosen by whether a top-level "bus" value
 * is present. With "bus", parseForNews copies flat top-level fields and the show conditions.
 * Without it, parseForNormal starts from PushParserForBase's result and fills in defaults. Both
 * paths merge the keys of a "data" object into the notification map through parserDataObject.
 * convertPushMsgToJson works the other way, adding runtime fields to the stored raw body.
 */
package com.uc.base.push.business.core.parser;

import com.uc.base.push.business.delegate.IMsgParser;
import com.uc.base.push.business.model.PushMsg;
import com.uc.common.util.text.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgParserForDefault implements IMsgParser {

    @Override
    public PushMsg parseMessage(JSONObject rawMsg) {
        // optString returns an empty string for a missing key, so an absent and an empty "bus"
        // both select the normal path.
        String bus = rawMsg.optString("bus");
        if (StringUtil.isEmpty(bus)) {
            return parseForNormal(rawMsg);
        } else {
            return parseForNews(rawMsg);
        }
    }

    private PushMsg parseForNews(JSONObject msgRoot) {
        PushMsg pushMsg = new PushMsg();
        HashMap<String, String> notiData = new HashMap<>();
        pushMsg.mNotificationData = notiData;

        // If a step throws part way through, the fields set so far are kept, server info is still
        // parsed and the partial message is returned.
        try {
            pushMsg.mMsgId = msgRoot.optString("msgId");
            pushMsg.mPushMsgId = msgRoot.optString("pushMsgId");
            pushMsg.mTbMsgId = msgRoot.optString("tbMsgId");
            // A missing cmd defaults to "ntf", the only command NotifyMsgProcessor checks for the
            // silent flag.
            pushMsg.mCmd = msgRoot.optString("cmd", "ntf");
            pushMsg.mCmdExpiredTime = msgRoot.optInt("cet", 0);
            pushMsg.mDelayExecRange = msgRoot.optInt("der", 0);
            pushMsg.mBusinessType = msgRoot.optString("bus");
            pushMsg.mData = msgRoot.optString("data");
            pushMsg.mStatsData = msgRoot.optString("stats");
            pushMsg.mPushChannel = msgRoot.optString("channel");
            pushMsg.mBusinessName = msgRoot.optString("business_name");
            pushMsg.mRecvTime = msgRoot.optLong("recv_time", System.currentTimeMillis());
            pushMsg.mShowEvent = msgRoot.optInt("push_event", 0);
            pushMsg.mWillRedisplay = msgRoot.optBoolean("push_redisplay", false);

            notiData.put("ticker", msgRoot.optString("ticker"));
            notiData.put("title", msgRoot.optString("title"));

            String content = msgRoot.optString("content");
            String text = msgRoot.optString("text");

            // "content" is used only when "text" is empty, e.g. content "Hi" with text "" gives
            // text "Hi"; a non-empty text always wins.
            if (!StringUtil.isEmpty(content) && StringUtil.isEmpty(text)) {
                notiData.put("text", content);
            } else {
                notiData.put("text", text);
            }

            notiData.put("url", msgRoot.optString("url"));
            notiData.put("openWith", msgRoot.optString("openWith", String.valueOf(1)));
            notiData.put("sound", msgRoot.optString("sound"));
            notiData.put("vibrate", msgRoot.optString("vibrate"));
            notiData.put("deletable", msgRoot.optString("deletable"));
            notiData.put("light", msgRoot.optString("light"));
            notiData.put("forceShow", msgRoot.optString("forceShow"));
            notiData.put("icon", msgRoot.optString("icon"));
            notiData.put("icon2", msgRoot.optString("icon2"));
            notiData.put("poster", msgRoot.optString("poster"));
            notiData.put("style", msgRoot.optString("style"));

            JSONObject notiShowCond = msgRoot.optJSONObject("notification");

            // Without a "notification" object the fg, bg and unactive keys stay absent, and
            // NotifyMsgProcessor then reads them with a fallback of 1.
            if (notiShowCond != null) {
                notiData.put("fg", notiShowCond.optString("fg"));
                notiData.put("bg", notiShowCond.optString("bg"));
                notiData.put("unactive", notiShowCond.optString("unactive"));
            }

            // This runs last, so keys inside "data" overwrite same-named entries set above, such
            // as title or style.
            parserDataObject(pushMsg, notiData, msgRoot.optJSONObject("data"));
        } catch (Throwable th) {
            th.printStackTrace();
        }

        // Built outside the try, so mServerInfo is non-null even when parsing above threw.
        HashMap<String, String> serverInfo = new HashMap<>();
        pushMsg.mServerInfo = serverInfo;
        JSONObject info = msgRoot.optJSONObject("server_info");
        if (info != null) {
            Iterator<String> keys = info.keys();
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                serverInfo.put(key, info.optString(key));
            }
        }

        return pushMsg;
    }

    private PushMsg parseForNormal(JSONObject rawMsg) {
        // The base parser reads the "exts" block and the top-level display fields; this method
        // layers data, defaults and channel on top.
        PushMsg pushMsg = (new PushParserForBase()).parseMessage(rawMsg);

        try {
            // mData is the exts.data string. Invalid JSON is skipped; the defaults and channel
            // below still apply.
            if (!StringUtil.isEmpty(pushMsg.mData)) {
                try {
                    JSONObject data = new JSONObject(pushMsg.mData);
                    parserDataObject(pushMsg, pushMsg.mNotificationData, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The defaults of "1" for openWith, show_occasion and style fill only keys still empty
            // after the data merge.
            if (StringUtil.isEmpty(pushMsg.mNotificationData.get("openWith"))) {
                pushMsg.mNotificationData.put("openWith", String.valueOf(1));
            }

            if (StringUtil.isEmpty(pushMsg.mNotificationData.get("show_occasion"))) {
                pushMsg.mNotificationData.put("show_occasion", String.valueOf(1));
            }

            if (StringUtil.isEmpty(pushMsg.mNotificationData.get("style"))) {
                pushMsg.mNotificationData.put("style", "1");
            }

            pushMsg.mPushChannel = rawMsg.optString("channel");
            pushMsg.mShowEvent = rawMsg.optInt("push_event", 0);
            pushMsg.mWillRedisplay = rawMsg.optBoolean("push_redisplay", false);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return pushMsg;
    }

    /**
     * Copies every key of data into the map as a string, then sets language: data.language first,
     * else extra.language, else an empty string.
     */
    private void parserDataObject(PushMsg pushMsg, HashMap<String, String> notiData, JSONObject data) {
        if (data == null)
            return;
        Iterator<String> keys = data.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            notiData.put(key, data.optString(key));
        }

        JSONObject extra = data.optJSONObject("extra");
        String lan = data.optString("language");

        if(StringUtil.isEmpty(lan) && extra != null) {
            lan = extra.optString("language");
        }

        notiData.put("language", lan);

        // pushsrc, is_iflow and islogserver come only from extra and override same-named data
        // keys; islogserver becomes "1" when extra lacks it.
        if (extra != null) {
            notiData.put("pushsrc", extra.optString("pushsrc"));
            notiData.put("is_iflow", extra.optString("is_iflow"));
            notiData.put("islogserver", extra.optString("islogserver", "1"));
        }

        pushMsg.mItemId = data.optString("item_id");
    }

    /**
     * Returns null when no raw body was stored or it is not valid JSON. putOpt skips null values,
     * so a null channel or business name leaves any existing key unchanged.
     */
    public static String convertPushMsgToJson(PushMsg pushMsg) {
        if (StringUtil.isNotEmpty(pushMsg.mOriginBody)) {
            JSONObject json = null;
            try {
                json = new JSONObject(pushMsg.mOriginBody);
                json.putOpt("channel", pushMsg.mPushChannel);
                json.putOpt("business_name", pushMsg.mBusinessName);
                json.putOpt("push_event", pushMsg.mShowEvent);
                json.putOpt("push_redisplay", pushMsg.mWillRedisplay);
                json.putOpt("recv_time", pushMsg.mRecvTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json != null) {
                return json.toString();
            }
        }
        return null;
    }
}
