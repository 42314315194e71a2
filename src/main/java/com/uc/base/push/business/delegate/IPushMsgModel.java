/*
 * Records push message entries by id with a business type and a state, loads them as strings, and
 * clears them.
 */
package com.uc.base.push.business.delegate;

import java.util.List;

public interface IPushMsgModel {
    public List<String> loadMsgList(String pushMsgId);

    public void addPushMsg(String pushMsgId, String busType, int state);

    public void clearPushMsg(String pushMsgId);
}
