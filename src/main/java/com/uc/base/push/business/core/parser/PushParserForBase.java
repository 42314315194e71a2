/*
 * Maps push JSON that carries an "exts" block into a PushMsg. The message id, business type,
 * command and data string come from exts; the display fields come from the top level.
 */
package com.uc.base.push.business.core.parser;

import com.uc.base.push.business.delegate.IMsgParser;
import com.uc.base.push.business.model.PushMsg;

import java.util.HashMap;

import org.json.JSONObject;

public class PushParserForBase implements IMsgParser {

    public PushParserForBase() {
    }

    @Override
    public PushMsg parseMessage(JSONObject rawMsg) {
        PushMsg pushMsg = new PushMsg();
        HashMap<String, String> notiData = new HashMap<>();
        pushMsg.mNotificationData = notiData;

        try {
            JSONObject extData = rawMsg.optJSONObject("exts");

            if(extData != null) {
                pushMsg.mMsgId = extData.optString("msgId");
                pushMsg.mBusinessType = extData.optString("bus");
                // No default is given for cmd here, so a missing cmd stays empty and
                // NotifyMsgProcessor never treats the message as silent.
                pushMsg.mCmd = extData.optString("cmd");
                pushMsg.mData = extData.optString("data");
            }

            notiData.put("ticker", rawMsg.optString("ticker"));
            notiData.put("title", rawMsg.optString("title"));
            notiData.put("text", rawMsg.optString("text"));
            notiData.put("url", rawMsg.optString("url"));

            // sound is stored as a flag: a missing key or "default" gives "1", and any other value
            // gives "0".
            String sound = rawMsg.optString("sound", "default");

            if ("default".equals(sound)) {
                notiData.put("sound", "1");
            } else {
                notiData.put("sound", "0");
            }

            // The top-level "img" value is stored under the icon key.
            notiData.put("icon", rawMsg.optString("img"));
            pushMsg.mRecvTime = rawMsg.optLong("recv_time", System.currentTimeMillis());
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return pushMsg;
    }

}
