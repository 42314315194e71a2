/*
 * Callback that takes a message a push channel has received.
 */
package cn.uc.com.pushchannel.core.delegate;

import cn.uc.com.pushchannel.core.ChannelMessage;

public interface IChannelMessageDelegate {
    void onMessage(ChannelMessage message);
}
