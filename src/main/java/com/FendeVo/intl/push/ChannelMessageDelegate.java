/*
 * Receives messages from the push channel, logs them, and forwards their ID, body and channel name
 * to the push business SDK, addressed to the collapsed process.
 */
package com.FendeVo.intl.push;

import android.util.Log;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.delegate.IChannelMessageDelegate;

import com.FendeVo.intl.bgwork.CollapsedProcess;
import com.uc.base.push.business.UpsBizSdk;

public class ChannelMessageDelegate implements IChannelMessageDelegate {

    @Override
    public void onMessage(ChannelMessage msg) {
        Log.i("channel_message", "onMessage:" + msg.toString());
        UpsBizSdk.onMessage(msg.getTbMsgId(), msg.getMsgBody(), msg.getChannelName(), CollapsedProcess.getDescriptor());
    }
}
