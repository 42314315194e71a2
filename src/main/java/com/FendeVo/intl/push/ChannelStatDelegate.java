/*
 * Statistics callback for the push channel that logs only the action name and leaves the data map
 * unused.
 */
package com.FendeVo.intl.push;

import android.util.Log;

import cn.uc.com.pushchannel.core.delegate.IChannelStatDelegate;

import java.util.Map;

public class ChannelStatDelegate implements IChannelStatDelegate {

    @Override
    public void stat(String action, Map<String, String> data) {
        Log.i("push_channel", "stat: action=" + action);
    }
}
