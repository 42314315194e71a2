/*
 * Holds what the in-app heads-up window shows and the intents it sends. It is filled only through
 * the nested Builder, since the constructor is private. HeadsUpNotificationManager reads it back
 * through the getters and uses the kept context to reach the window service and build the view.
 */
package com.uc.base.push.business.core.notification.style;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.uc.base.push.business.model.PushMsg;

/**
 * What the in-app heads-up window shows and what it sends when tapped or dismissed.
 */
public class HeadsUpNotification {
    private final Context mContext;
    private CharSequence mTitle;
    private CharSequence mContent;
    private Bitmap mIcon;
    private Bitmap mSmallIcon;
    /**
     * Defaults to true; setSmallIcon then keeps it equal to whether the given bitmap is non-null.
     */
    private boolean mShowSmallIcon = true;
    /**
     * Set by AbstractNotificationRemoteViewStyle from the notification's inflated RemoteViews.
     */
    private View mCustomView;
    /**
     * HeadsUpNotificationManager sends this intent when HeadsUpView reports a touch dismissal, and
     * mDeleteIntent for any other dismissal it reports. Removal on timeout sends neither.
     */
    private PendingIntent mContentIntent;
    private PendingIntent mDeleteIntent;
    /**
     * A sticky heads-up gets no timed removal, so it leaves the screen only when HeadsUpView
     * reports a dismissal.
     */
    private boolean mSticky;
    private PushMsg mPushMsg;
    private int mCode;

    private HeadsUpNotification(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public Bitmap getSmallIcon() {
        return mSmallIcon;
    }

    /**
     * False once the small icon was cleared; a small icon never set shows the bundled one.
     */
    public boolean getShowSmallIcon() {
        return mShowSmallIcon;
    }

    public View getCustomView() {
        return mCustomView;
    }

    public PendingIntent getContentIntent() {
        return mContentIntent;
    }

    public PendingIntent getDeleteIntent() {
        return mDeleteIntent;
    }

    public boolean isSticky() {
        return mSticky;
    }

    public static class Builder {
        private final HeadsUpNotification mHeadsUp;

        public Builder(Context context) {
            mHeadsUp = new HeadsUpNotification(context);
        }

        public Builder setTitle(CharSequence title) {
            mHeadsUp.mTitle = title;
            return this;
        }

        public Builder setContent(CharSequence content) {
            mHeadsUp.mContent = content;
            return this;
        }

        public Builder setIcon(Bitmap icon) {
            mHeadsUp.mIcon = icon;
            return this;
        }

        public Builder setSmallIcon(Bitmap smallIcon) {
            mHeadsUp.mSmallIcon = smallIcon;
            // Passing null both clears the bitmap and hides the small icon; a later non-null
            // bitmap shows it again.
            mHeadsUp.mShowSmallIcon = smallIcon != null;
            return this;
        }

        public Builder setCustomView(View customView) {
            mHeadsUp.mCustomView = customView;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mHeadsUp.mContentIntent = intent;
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            mHeadsUp.mDeleteIntent = intent;
            return this;
        }

        public Builder setSticky(boolean sticky) {
            mHeadsUp.mSticky = sticky;
            return this;
        }

        public Builder setPushMsg(PushMsg pushMsg) {
            mHeadsUp.mPushMsg = pushMsg;
            return this;
        }

        public Builder setCode(int code) {
            mHeadsUp.mCode = code;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setters called after build still
         * change it.
         */
        public HeadsUpNotification build() {
            return mHeadsUp;
        }
    }
}
