package com.uc.base.push.business.delegate;

import com.uc.base.push.business.model.PushMsg;

import org.json.JSONObject;

/**
 * Contract that turns a JSON object into a PushMsg.
 */
public interface IMsgParser {
    PushMsg parseMessage(JSONObject jsonObj);
}
