/*
 * Entry point for raw push strings: the parser turns each into a PushMsg stamped with its channel,
 * and when parsing returns null the string goes to the bad-message report instead. A parsed
 * message is checked against stored recent ids and its receive event is reported either way. Only
 * a first arrival has its ids saved, is routed to the processor matched by its business type, and
 * raises the stored arrival count.
 */
package com.uc.base.push.business.core;

import android.content.Context;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.adapter.PushStat;
import com.uc.base.push.business.core.parser.PushMsgParser;
import com.uc.base.push.business.delegate.IMsgMatcher;
import com.uc.base.push.business.delegate.IMsgProcessor;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.common.util.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UC推送消息分发接待者
 * 接收类型为String的推送消息，经由PushMsgParser解析成PushMsg
 *
 */
public class PushMsgDispatcher {
    private static final String TAG = "ups-push_show";

    private IMsgMatcher mBusMatcher;
    private PushMsgParser mMsgParser;
    private PushStat mPushStat;

    public PushMsgDispatcher(IMsgMatcher busMatcher,PushMsgParser msgParser,PushStat pushStat){
        mBusMatcher = busMatcher;
        mMsgParser = msgParser;
        mPushStat = pushStat;
    }

    public void onMessage(Context context, String realTimeChannelId, String msg, String channel) {
        PushLog.d(TAG, "onMessage:channel=" + channel + ", msg=" + msg);
        PushMsg msgObj = mMsgParser.parse(msg);
        if (msgObj != null) {
            // The channel must be set before deduplication, since receive reporting skips messages
            // without one.
            msgObj.mPushChannel = channel;
            onMessage(context, msgObj);
        }else{
            statReceiveBadMessage(channel, msg);
        }
    }

    /**
     * 服务器消息层的处理
     * 服务器消息去重<br/>
     * 服务器消息发送
     * @param msg push
     */
    private void onMessage(Context context, PushMsg msg) {
        boolean isDuplicate = isDuplicateMessage(context, msg);
        if(!isDuplicate){
            handleMessage(msg);
            PushSettingModel.incraseMessageArriveCount(context);
        }
    }


    /**
     * 判断消息是否已经到达，如果第一次到达，就记录该消息id
     */
    private boolean isDuplicateMessage(Context context, PushMsg msg) {
        // The report is sent before the duplicate branch, so duplicates are counted with duplicate
        // "1" and first arrivals with "0".
        boolean isDuplicateMessage = PushSettingModel.isMessageDuplicate(context, msg);
        mPushStat.statReceiveMessage(context, msg, isDuplicateMessage);

        // 重复消息
        if (isDuplicateMessage) {
            PushLog.d(TAG, "itemId="+msg.mItemId + ",msgId=" + msg.mMsgId+ " is duplicate");
            return true;
        }

        // 不是重复消息记录id
        String category = PushSettingModel.getCategory(msg);
        // Ids are saved under the message's category only after the check, so the first arrival is
        // not itself seen as a duplicate.
        PushSettingModel.saveRecentMsgId(context, msg.getLocalCompactMsgId(), category);
        PushSettingModel.saveRecentMsgId(context, msg.mItemId, category);
        return false;

    }

    /**
     * 消息接收处理
     */
    private  void handleMessage(PushMsg message) {
        //找到指定业务的处理方式
        IMsgProcessor msgProcessor = mBusMatcher.match(message.mBusinessType);
        // A business type that no matcher accepts yields null, and the message is dropped without
        // any further report.
        if (null!=msgProcessor){
            msgProcessor.processMessage(message);
        }
    }

    /**
     * 统计无法解析的消息
     */
    private void statReceiveBadMessage( String channel, final String msg) {
        // Empty or non-JSON input is never reported; a JSON parse failure only prints the stack
        // trace.
        if (StringUtil.isEmpty(msg)) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return;
        }
        String msg_id = jsonObject.optString("msgId");
        String push_msg_id = jsonObject.optString("pushMsgId");

        JSONObject notificationValues = jsonObject.optJSONObject("notification");
        String item_id = notificationValues != null ? notificationValues.optString("item_id") : "";

        String bus = jsonObject.optString("bus");
        // With an empty top-level bus, both bus and pushMsgId come from "exts" when it exists,
        // overriding the top-level pushMsgId even if exts lacks it, which gives "".
        if (StringUtil.isEmpty(bus)) {
            final JSONObject exts = jsonObject.optJSONObject("exts");
            if (exts != null) {
                bus = exts.optString("bus");
                push_msg_id = exts.optString("pushMsgId");
            }
        }
        mPushStat.statReceiveBase(channel, bus, msg_id, push_msg_id, item_id);

    }
}
