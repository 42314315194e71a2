/*
 * Tries the wrapped matcher first and, when it is null or returns null, asks a fresh
 * DefaultNotificationStyleMatcher. Custom matchers therefore only need to handle their own styles.
 */
package com.uc.base.push.business.core.notification;

import android.content.Context;

import com.uc.base.push.business.model.PushMsg;

public class NotificationStyleMatcherProxy implements INotificationStyleMatcher {

    private INotificationStyleMatcher mProxy;

    public NotificationStyleMatcherProxy(INotificationStyleMatcher proxy) {
        mProxy = proxy;
    }

    @Override
    public INotificationStyle createStyle(Context aContext, PushMsg aPushMsg) {

        INotificationStyle style = null;
        if (mProxy != null) {
            style = mProxy.createStyle(aContext, aPushMsg);
        }
        // A custom matcher's non-null result always wins over the default ids.
        if (style == null) {
            INotificationStyleMatcher proxy = getDefaultMatcher();
            style = proxy.createStyle(aContext, aPushMsg);
        }
        return style;
    }

    private INotificationStyleMatcher getDefaultMatcher() {
        return new DefaultNotificationStyleMatcher();
    }
}
