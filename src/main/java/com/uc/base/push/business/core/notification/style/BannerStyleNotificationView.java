/*
 * Builds the banner layout in two forms from one layout resource, so both look alike: RemoteViews
 * for the posted notification and an inflated View for the in-app heads-up window. A third builder
 * makes the fill layout with one icon and a title.
 */
package com.uc.base.push.business.core.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.uc.base.push.business.R;
import com.uc.base.push.business.core.notification.NotificationTextViewAttrs;

/**
 * The banner views: a notification or heads-up filled by one picture, and a single icon with a
 * title.
 */
public class BannerStyleNotificationView {

    public static RemoteViews getRemoteViews(Context context, Bitmap banner) {
        // The RemoteViews names the layout by package and id, so the system can inflate it outside
        // this process.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_banner);
        remoteViews.setImageViewBitmap(R.id.icon, banner);
        return remoteViews;
    }

    public static View getHeadsUpView(Context context, Bitmap banner) {
        // With no parent, the view comes back detached and the root's layout params from the XML
        // are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.notification_banner, null);
        ((ImageView) view.findViewById(R.id.icon)).setImageBitmap(banner);
        return view;
    }

    public static RemoteViews getCustomFillSingleRemoteViews(Context context, CharSequence title, Bitmap icon) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom_fill_single_icon);
        remoteViews.setImageViewBitmap(R.id.custom_notification_fill_icon, icon);
        remoteViews.setTextViewText(R.id.custom_notification_fill_title, title);
        // The title color is taken from the shared NotificationTextViewAttrs instance rather than
        // from the layout.
        remoteViews.setTextColor(R.id.custom_notification_fill_title, NotificationTextViewAttrs.getInstance().getTitleColor());
        return remoteViews;
    }
}
