/*
 * Fluent builder contract for Android notifications. Every setter returns the builder so calls can
 * be chained, and build() ends the chain by producing the Notification. Besides the standard
 * notification fields it covers extras such as a tip icon, a button with its own text and intent,
 * a show-more switch for content text, and how the content text ends.
 */
package com.uc.base.push.business.delegate;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

public interface INotificationBuilder {
    INotificationBuilder setLargeIcon(Bitmap icon);
    
    /**
     * The two overloads let the large icon come from a decoded bitmap or from a resource id.
     */
    INotificationBuilder setLargeIcon(int resId);
    
    INotificationBuilder setSmallIcon(int resId);
    
    INotificationBuilder setTipIcon(int resId);
    
    INotificationBuilder setSmallIcon(int resId, int level);
    
    INotificationBuilder setContent(RemoteViews views);
    
    INotificationBuilder setBigContentView(RemoteViews views);
    
    INotificationBuilder setContentTitle(CharSequence title);
    
    INotificationBuilder setContentText(CharSequence text);
    
    INotificationBuilder setContentIntent(PendingIntent contentIntent);
    
    INotificationBuilder setDeleteIntent(PendingIntent deleteIntent);
    
    INotificationBuilder setButtonText(CharSequence text);
    
    INotificationBuilder setButtonIntent(PendingIntent intent);
    
    INotificationBuilder setBigPicture(Bitmap picture);
    
    INotificationBuilder setNumber(int number);
    
    INotificationBuilder setTicker(CharSequence tickerText);
    
    INotificationBuilder setWhen(long when);
    
    INotificationBuilder setOngoing(boolean ongoing);
    
    INotificationBuilder setAutoCancel(boolean autoCancel);
    
    INotificationBuilder setPriority(int pri);
    
    INotificationBuilder setSound(Uri sound, int streamType);
    
    INotificationBuilder setDefaults(int defaults);
    
    INotificationBuilder setVibrate(long[] pattern);
    
    INotificationBuilder setLights(int argb, int onMs, int offMs);
    
    INotificationBuilder setEnableContentTextShowMoreInfo(boolean enableShowMore);
    
    INotificationBuilder setContentSentenceEndType(SentenceEndType type);
    
    INotificationBuilder setChannelId(String channelId);
    
    INotificationBuilder setOnlyAlertOnce(boolean onlyAlertOnce);
    
    Notification build();
    
    /**
     * Constant names are lowercase, so name() and valueOf() use exactly the strings ellipsis and
     * nextLine.
     */
    public enum SentenceEndType {
        ellipsis,
        nextLine,
    }
}
