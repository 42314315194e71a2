/*
 * Assembles an Android notification through the INotificationBuilder interface. Most setters
 * forward straight to a platform Notification.Builder. The small icon, its level, the priority and
 * the big content view are held in fields and applied only in build(). Because both setPriority
 * and setBigPicture write the stored priority, the last of those two calls decides the final
 * value. On API levels below 16, build() returns null.
 */
package com.uc.base.push.business.core.impl;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.uc.base.push.business.R;
import com.uc.base.push.business.delegate.INotificationBuilder;

public class DefaultNotificationBuilder implements INotificationBuilder {

	private final Context mContext;
	/**
	 * Platform builder that most setters write to at call time. The small icon is applied to it,
	 * and the priority to its result, only inside build().
	 */
	Notification.Builder mNotificationBuilder;
	private int mPriority;
	/**
	 * Resource id where 0 means unset. In that case build() uses the library's bundled small icon
	 * instead.
	 */
	private int mSmallIcon;
	private int mSmallIconLevel;
	private PendingIntent mButtonIntent;
	private CharSequence mContentText;
	private SentenceEndType mSentenceEndType;
	private CharSequence mButtonText;
	/**
	 * Attached to the finished notification by reflection, because it is written after
	 * Notification.Builder.build() has run.
	 */
	private RemoteViews mBigContentView;
	private boolean mContentTextShowMoreInfo;
	private int mTipIcon;

	public DefaultNotificationBuilder(Context context) {
		mContext = context;
		mNotificationBuilder = new Notification.Builder(mContext);
		// build() writes mPriority onto the finished notification.
		mPriority = Notification.PRIORITY_DEFAULT;
	}
	
	@Override
    public INotificationBuilder setWhen(long when) {
        mNotificationBuilder.setWhen(when);
        return this;
    }

    @Override
    public INotificationBuilder setChannelId(String id) {
        // Notification channels exist only from API 26 (O). On older versions the id is dropped
        // and the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationBuilder.setChannelId(id);
        }
        return this;
    }

    @Override
	public INotificationBuilder setSmallIcon(int icon) {
		// Deferred until build(). This overload leaves mSmallIconLevel at whatever was set before,
		// which is 0 if nothing was.
		mSmallIcon = icon;
		return this;
	}

	@Override
	public INotificationBuilder setBigContentView(RemoteViews view) {
		mBigContentView = view;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setSmallIcon(int, int)
	 */
	@Override
	public INotificationBuilder setSmallIcon(int icon, int iconLevel) {
		mSmallIcon = icon;
		mSmallIconLevel = iconLevel;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setContentTitle(java.lang.CharSequence)
	 */
	@Override
	public INotificationBuilder setContentTitle(CharSequence title) {
		mNotificationBuilder.setContentTitle(title);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setContentText(java.lang.CharSequence)
	 */
	@Override
	public INotificationBuilder setContentText(CharSequence text) {
		mContentText = text;
		mNotificationBuilder.setContentText(text);
		return this;
	}
	
	@Override
	public INotificationBuilder setEnableContentTextShowMoreInfo(boolean enabled) {
		mContentTextShowMoreInfo = enabled;
		return this;
	}

	@Override
	public INotificationBuilder setBigPicture(Bitmap picture) {
		// Below API 16 the picture is ignored. From 16 up, the stored priority is also raised to
		// PRIORITY_MAX, so call order matters. For example, setPriority(LOW) then setBigPicture(p)
		// ends as MAX after build(), while setBigPicture(p) then setPriority(LOW) ends as LOW.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mNotificationBuilder.setStyle(new Notification.BigPictureStyle().bigPicture(picture));
			mPriority = Notification.PRIORITY_MAX;
		}
		return this;
	}
	
	@Override
	public INotificationBuilder setButtonText(CharSequence buttonText) {
		mButtonText = buttonText;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setNumber(int)
	 */
	@Override
	public INotificationBuilder setNumber(int number) {
		mNotificationBuilder.setNumber(number);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setContent(android.widget.RemoteViews)
	 */
	@Override
	public INotificationBuilder setContent(RemoteViews views) {
		mNotificationBuilder.setContent(views);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setContentIntent(android.app.PendingIntent)
	 */
	@Override
	public INotificationBuilder setContentIntent(PendingIntent contentIntent) {
		mNotificationBuilder.setContentIntent(contentIntent);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setDeleteIntent(android.app.PendingIntent)
	 */
	@Override
	public INotificationBuilder setDeleteIntent(PendingIntent intent) {
		mNotificationBuilder.setDeleteIntent(intent);
		return this;
	}
	

	@Override
	public INotificationBuilder setButtonIntent(PendingIntent buttonIntent) {
		mButtonIntent = buttonIntent;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setTicker(java.lang.CharSequence)
	 */
	@Override
	public INotificationBuilder setTicker(CharSequence tickerText) {
		mNotificationBuilder.setTicker(tickerText);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setLargeIcon(int)
	 */
	@Override
	public INotificationBuilder setLargeIcon(int id) {
		// Decodes the resource right away with the context's resources, so the bitmap is fixed at
		// the time of this call.
		mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), id));
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setLargeIcon(android.graphics.Bitmap)
	 */
	@Override
	public INotificationBuilder setLargeIcon(Bitmap b) {
		mNotificationBuilder.setLargeIcon(b);
		return this;
	}
	
	@Override
	public INotificationBuilder setTipIcon(int tipIcon) {
		mTipIcon = tipIcon;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setSound(android.net.Uri, int)
	 */
	@Override
	public INotificationBuilder setSound(Uri sound, int streamType) {
		mNotificationBuilder.setSound(sound, streamType);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setVibrate(long[])
	 */
	@Override
	public INotificationBuilder setVibrate(long[] pattern) {
		mNotificationBuilder.setVibrate(pattern);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setLights(int, int, int)
	 */
	@Override
	public INotificationBuilder setLights(int argb, int onMs, int offMs) {
		mNotificationBuilder.setLights(argb, onMs, offMs);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setOngoing(boolean)
	 */
	@Override
	public INotificationBuilder setOngoing(boolean ongoing) {
		mNotificationBuilder.setOngoing(ongoing);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setOnlyAlertOnce(boolean)
	 */
	@Override
	public INotificationBuilder setOnlyAlertOnce(boolean onlyAlertOnce) {
		mNotificationBuilder.setOnlyAlertOnce(onlyAlertOnce);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setAutoCancel(boolean)
	 */
	@Override
	public INotificationBuilder setAutoCancel(boolean autoCancel) {
		mNotificationBuilder.setAutoCancel(autoCancel);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setDefaults(int)
	 */
	@Override
	public INotificationBuilder setDefaults(int defaults) {
		mNotificationBuilder.setDefaults(defaults);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setContentSentenceEndType(com.uc.base.push.business.delegate.INotificationBuilder.SentenceEndType)
	 */
	@Override
	public INotificationBuilder setContentSentenceEndType(SentenceEndType type) {
		mSentenceEndType = type;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#setPriority(int)
	 */
	@Override
	public INotificationBuilder setPriority(int priority) {
		// Below API 16 the value is ignored.
		mPriority = priority;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mNotificationBuilder.setPriority(priority);
		}
		return this;
	}

	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.INotificationBuilder#build()
	 */
	@Override
	public Notification build() {
		// Below API 16 nothing is built and null is returned, so callers must handle a null
		// notification.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			// Applied here rather than in the setters so that the fallback in getSmallIcon() sees
			// the final value of mSmallIcon.
			mNotificationBuilder.setSmallIcon(getSmallIcon(), mSmallIconLevel);
			final Notification notification = mNotificationBuilder.build();
			if (mBigContentView != null) {
				try {
					// Sets the public bigContentView field by reflection. Any failure, such as the
					// field being absent, is printed and ignored, and the notification is still
					// returned without it.
					notification.getClass().getField("bigContentView").set(notification, mBigContentView);
				} catch (Throwable e) {
					e.printStackTrace();
				} 
			}
			// Overrides the priority baked in by the builder. The two differ when setBigPicture
			// raised mPriority after setPriority had already written a value to the builder.
			notification.priority = mPriority;
			return notification;
		}
		return null;
	}
	
	/**
	 * Returns the caller's icon when it is non-zero, and otherwise the drawable bundled in this
	 * library's resources.
	 */
	private int getSmallIcon(){
		if(mSmallIcon != 0){
			return mSmallIcon;
		}else{
			return R.drawable.notification_small_icon;
		}
	}

}
