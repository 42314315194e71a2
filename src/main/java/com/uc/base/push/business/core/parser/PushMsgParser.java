/*
 * Turns a raw push string into a PushMsg. It reads the business type and hands the JSON to the
 * processor that the matcher returns for that type. Empty input, invalid JSON or an unmatched type
 * all yield null.
 */
package com.uc.base.push.business.core.parser;

import com.uc.base.push.business.delegate.IMsgMatcher;
import com.uc.base.push.business.delegate.IMsgProcessor;
import com.uc.base.push.business.model.PushMsg;
import com.uc.common.util.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgParser {
    private IMsgMatcher mBusMatcher;

    public PushMsgParser(IMsgMatcher busMatcher) {
        mBusMatcher = busMatcher;
    }

    public PushMsg parse(String rawData) {
        if (StringUtil.isEmpty(rawData)) {
            return null;
        }

        JSONObject jsonRoot = null;
        try {
            jsonRoot = new JSONObject(rawData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonRoot == null) {
            return null;
        }

        String businessType = jsonRoot.optString("bus");

        // A non-empty top-level "bus" wins; the one under "exts" is read only when the top-level
        // value is empty.
        if(StringUtil.isEmpty(businessType)){
            JSONObject jsonExt = jsonRoot.optJSONObject("exts");
            if (jsonExt != null) {
                businessType = jsonExt.optString("bus");
            }
        }

        //feedback需通过style判断，style==14时按FEEDBACK处理
        if("WAUP".equals(businessType) && "14".equals(jsonRoot.optString("style"))){
            businessType = "FEEDBACK";
        }

        IMsgProcessor msgProcessor = mBusMatcher.match(businessType);

        if (msgProcessor != null) {
            PushMsg pushMsg = msgProcessor.parseMessage(jsonRoot);
            if (pushMsg != null) {
                // The raw string is kept so that convertPushMsgToJson can later re-serialise it
                // with runtime fields added.
                pushMsg.mOriginBody = rawData;
            }
            return pushMsg;
        } else {
            return null;
        }
    }
}
