/*
 * Maps the "style" value in a message's notification data to a new style instance for each call.
 * Only the ids 1, 2, 3, 5, 6, 7, 8 and 11 produce a style. Any other value, including a missing
 * key, is logged and yields null.
 */
package com.uc.base.push.business.core.notification;

import android.content.Context;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.core.notification.style.PushNotificationStyle1;
import com.uc.base.push.business.core.notification.style.PushNotificationStyle11;
import com.uc.base.push.business.core.notification.style.PushNotificationStyle2;
import com.uc.base.push.business.core.notification.style.PushNotificationStyle3;
import com.uc.base.push.business.core.notification.style.PushNotificationStyle5;
import com.uc.base.push.business.core.notification.style.PushNotificationStyle6;
import com.uc.base.push.business.core.notification.style.PushNotificationStyle7;
import com.uc.base.push.business.core.notification.style.PushNotificationStyle8;
import com.uc.base.push.business.model.PushMsg;

public class DefaultNotificationStyleMatcher implements INotificationStyleMatcher {

    @Override
    public INotificationStyle createStyle(Context aContext, PushMsg aPushMsg) {
        INotificationStyle style;
        // Comparing with equals on the literal sends a null styleId to the final else branch
        // instead of throwing.
        String styleId = aPushMsg.mNotificationData.get("style");

        if ("1".equals(styleId)) {
            style = new PushNotificationStyle1();
        }
        else if ("2".equals(styleId)) {
            style = new PushNotificationStyle2();
        }
        else if ("3".equals(styleId)) {
            style = new PushNotificationStyle3();
        }
        else if ("5".equals(styleId)) {
            style = new PushNotificationStyle5();
        }
        else if ("6".equals(styleId)) {
            style = new PushNotificationStyle6();
        }
        else if ("7".equals(styleId)) {
            style = new PushNotificationStyle7();
        }
        else if ("8".equals(styleId)) {
            style = new PushNotificationStyle8();
        }
        else if ("11".equals(styleId)) {
            style = new PushNotificationStyle11();
        }
        else {
            PushLog.e("pushbiz", "no suitable push msg style :" + styleId);
            style = null;
        }

        return style;
    }
}
