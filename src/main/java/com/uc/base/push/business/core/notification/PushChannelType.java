/*
 * The static fields are read again on every getChannelType call, so a delegate or init value set
 * later takes effect on the next call.
 */
package com.uc.base.push.business.core.notification;

import android.app.NotificationManager;

import com.uc.base.push.business.delegate.IChannelTypeDelegate;

/**
 * The channel push messages use: the delegate's, else the one given at init, else a default.
 */
public class PushChannelType {
    private static final ChannelType DEFAULT = new ChannelType("push_message", "Push messages",
            NotificationManager.IMPORTANCE_HIGH, "Messages pushed to this app", true, false);

    private static ChannelType sChannelType;
    private static IChannelTypeDelegate sDelegate;

    public static void init(ChannelType channelType) {
        sChannelType = channelType;
    }

    public static void setChannelTypeDelegate(IChannelTypeDelegate delegate) {
        sDelegate = delegate;
    }

    public static ChannelType getChannelType() {
        // A delegate that returns null falls through to the init value, then to DEFAULT; e.g. with
        // no delegate and no init this gives the push_message channel.
        ChannelType channelType = sDelegate != null ? sDelegate.getChannelType() : null;
        if (channelType == null) {
            channelType = sChannelType;
        }
        return channelType != null ? channelType : DEFAULT;
    }
}
