package com.uc.base.push.business.delegate;

import com.uc.base.push.business.model.PushMsg;

/**
 * Message handler that both parses JSON into a PushMsg, through IMsgParser, and processes the
 * result.
 */
public interface IMsgProcessor extends IMsgParser {
    void processMessage(PushMsg pushMsg);
}
