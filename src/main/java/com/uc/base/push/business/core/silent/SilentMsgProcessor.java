/*
 * Turns silent push JSON into a PushMsg and handles it only by reporting a statistic through
 * PushStat, never by showing anything. Parsing takes one of two paths depending on the "bus"
 * field.
 */
package com.uc.base.push.business.core.silent;

import android.content.Context;

import com.uc.base.push.business.adapter.PushStat;
import com.uc.base.push.business.core.parser.PushParserForBase;
import com.uc.base.push.business.delegate.IMsgProcessor;
import com.uc.base.push.business.model.PushMsg;
import com.uc.common.util.text.StringUtil;

import org.json.JSONObject;

public class SilentMsgProcessor implements IMsgProcessor {

    private Context mContext;
    private PushStat mPushStat;

    public SilentMsgProcessor(Context aContext, PushStat pushStat) {
        mContext = aContext;
        mPushStat = pushStat;
    }

    @Override
    public void processMessage(PushMsg pushMsg) {
        mPushStat.statSilentPushMsg(mContext, pushMsg);
    }

    @Override
    public PushMsg parseMessage(JSONObject jsonObj) {
        PushMsg pushMsg = new PushMsg();
        String businessType = jsonObj.optString("bus");
        // A missing or empty "bus" hands the whole parse to the base parser, and the PushMsg
        // created above is discarded. With a value, only the two ids and the business type are
        // set, and every other field keeps its PushMsg default.
        if (StringUtil.isEmpty(businessType)) {
            pushMsg = new PushParserForBase().parseMessage(jsonObj);
        } else {
            pushMsg.mMsgId = jsonObj.optString("msgId");
            pushMsg.mPushMsgId = jsonObj.optString("pushMsgId");
            pushMsg.mBusinessType = businessType;
        }
        return pushMsg;
    }
}
