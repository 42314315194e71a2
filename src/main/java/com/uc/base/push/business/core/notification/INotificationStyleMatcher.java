package com.uc.base.push.business.core.notification;

import android.content.Context;

import com.uc.base.push.business.model.PushMsg;

/**
 * Returning null lets NotificationStyleMatcherProxy fall back to DefaultNotificationStyleMatcher.
 */
public interface INotificationStyleMatcher {

    /**
     * <p>INotificationStyleMatcher create notification style according to PushMsg</p>
     * <p> you should distinguish style via {@link PushMsg} and return null
     * if you could not find the proper style to handle it.</p>
     *
     * @param aContext:system context
     * @param aPushMsg:push message
     * @return 显示规则
     * */
    INotificationStyle createStyle(Context aContext, PushMsg aPushMsg);
}
