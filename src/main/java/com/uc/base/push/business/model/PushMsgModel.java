/*
 * Joins the app's message store to the parser for pending notify messages. Saving hands raw JSON
 * to the store under one key with a count cap; loading parses each stored string back into a
 * PushMsg.
 */
package com.uc.base.push.business.model;

import com.uc.base.push.business.core.parser.PushMsgParser;
import com.uc.base.push.business.delegate.IPushMsgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending notify messages, kept as JSON through the app's message store.
 */
public class PushMsgModel {
    private final IPushMsgModel mModel;
    private final PushMsgParser mParser;

    public PushMsgModel(IPushMsgModel model, PushMsgParser parser) {
        mModel = model;
        mParser = parser;
    }

    /**
     * The kept messages that still parse, oldest first; never null.
     */
    public List<PushMsg> getNotifyMsg() {
        List<PushMsg> result = new ArrayList<>();
        List<String> stored = mModel.loadMsgList(PushBizConstDef.DATA_PUSH_NOTIFY_DATA);
        if (stored != null) {
            for (String json : stored) {
                PushMsg pushMsg = mParser.parse(json);
                // Strings the parser rejects are left out of this result only; the stored list
                // itself is not changed.
                if (pushMsg != null) {
                    result.add(pushMsg);
                }
            }
        }
        return result;
    }

    public void saveNotifyMsg(String json) {
        // DATA_NOTIFY_MSG_MAX_COUNT is passed to the store as the cap on kept entries.
        mModel.addPushMsg(PushBizConstDef.DATA_PUSH_NOTIFY_DATA, json, PushBizConstDef.DATA_NOTIFY_MSG_MAX_COUNT);
    }
}
