/*
 * Base for showing a push message as a notification. notify() resets the shared NotificationData,
 * validates the message's openWith, title and text fields, optionally loads icons into that data,
 * and then hands off to the subclass's doNotify. Subclasses read the loaded bitmaps through
 * getNotificationData(). Failed checks are reported through PushStat with short ignore codes.
 */
package com.uc.base.push.business.core.notification;

import android.content.Context;
import android.graphics.Bitmap;

import com.uc.base.push.business.adapter.PushStat;
import com.uc.base.push.business.delegate.INotificationStrategy;
import com.uc.base.push.business.delegate.IStatDelegate;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.utils.DefaultIconLoader;
import com.uc.base.push.business.utils.NotificationSystemHelper;
import com.uc.base.push.business.utils.PushIconLoader;
import com.uc.base.push.business.utils.PushUtils;
import com.uc.common.util.lang.NumberUtil;
import com.uc.common.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNotificationStrategy implements INotificationStrategy {

	private static final String K_OPEN_WITH = "openWith";
	private static final String K_TITLE = "title";
	private static final String K_TEXT = "text";

	/**
	 * Created lazily on the first add, so it stays null until a callback is registered.
	 */
	protected List<INotificationCallback> mCallbacks;
	/**
	 * A single instance reused by every notify() call. It is cleared at the start of each call so
	 * that its fields describe the current message.
	 */
	private NotificationData mNotificationData = new NotificationData();

	private PushIconLoader mIconLoader;
	private PushStat mPushStat;

	public AbstractNotificationStrategy(IStatDelegate statDelegate) {
		mPushStat = new PushStat(statDelegate);
	}


	void addNotificationCallback(INotificationCallback callback) {
		if (mCallbacks == null) {
			mCallbacks = new ArrayList<INotificationCallback>();
		}
		mCallbacks.add(callback);
	}

	void removeNotificationCallback(INotificationCallback callback) {
		if (mCallbacks != null) {
			mCallbacks.remove(callback);
		}
	}

	public void setIconLoader(PushIconLoader loader) {
		mIconLoader = loader;
	}

	@Override
	public boolean notify(Context context, PushMsg pushMsg) {
		mNotificationData.clear();
		mNotificationData.mPushMsg = pushMsg;
		final boolean valid = checkValid(pushMsg);
		if (valid) {
			boolean isNotify;
			// The icons are loaded before doNotify runs, so the bitmaps already sit in
			// mNotificationData when the subclass builds the notification.
			if (PushUtils.needDownLoadIcon(pushMsg)) {
				downloadIcon(context, pushMsg);
				isNotify = doNotify(context, pushMsg);
			} else {
				isNotify = doNotify(context, pushMsg);
			}
			return isNotify;
		} else {
			return false;
		}
	}

	protected abstract boolean doNotify(Context context, PushMsg pushMsg);

	protected boolean checkValid(PushMsg pushMsg) {
		// Because of short-circuit evaluation, a failing openWith check stops here and records
		// only ignore code "6".
		return checkOpenWith(pushMsg)
				&& checkTitleContent(pushMsg);
	}

	private boolean checkOpenWith(PushMsg pushMsg) {
		final String openWith = pushMsg.mNotificationData.get(K_OPEN_WITH);
		final int open = NumberUtil.toInt(openWith, 0);
		// Only 1 or 2 pass. For example, "2" passes, while "3" or any value toInt turns into 0
		// fails.
		final boolean pass = open == 1 || open == 2;
		if (!pass && mPushStat != null) {
			mPushStat.statIgnoreMessage(pushMsg, "6");
		}
		return pass;
	}
	
	private boolean checkTitleContent(PushMsg pushMsg){
		String style = pushMsg.mNotificationData.get("style");
		String title = pushMsg.mNotificationData.get(K_TITLE);
		String text = pushMsg.mNotificationData.get(K_TEXT);
		boolean isTitleEmpty = StringUtil.isEmpty(title);
		// Code "7" is recorded before the style is examined. A style "5" message with no title is
		// therefore logged as ignored, yet it still passes.
		if (isTitleEmpty && mPushStat != null) {
			mPushStat.statIgnoreMessage(pushMsg, "7");
		}
		if ("5".equals(style)) {
			return true;
		} else if ("7".equals(style)) {
			return !isTitleEmpty;
		} else if ("8".equals(style)) {
			return !isTitleEmpty;
		}

		// Reached only for styles other than 5, 7 and 8, and these need both a title and a text.
		boolean isTextEmpty = StringUtil.isEmpty(text);
		if (isTextEmpty && mPushStat != null) {
			mPushStat.statIgnoreMessage(pushMsg, "8");
		}
		return !isTitleEmpty && !isTextEmpty;
	}

	protected void downloadIcon(Context context, PushMsg pushMsg) {
		downloadLargeIcon(context, pushMsg);
		downloadPosterIcon(context, pushMsg);
		downloadSmallIcon(context, pushMsg);
	}

	public void downloadLargeIcon(Context context, PushMsg pushMsg) {
		final String icon = pushMsg.mNotificationData.get("icon");
		final Bitmap iconMap = getIconLoader().loadIcon(context, icon, allowDownLoadIcon(context, pushMsg));
		mNotificationData.mIconBitmap = iconMap;
	}

	public void downloadPosterIcon(Context context, PushMsg pushMsg) {
		// 获取poster图片
		final String style = pushMsg.mNotificationData.get("style");
		// The poster is fetched only for style "3", and only when the system supports big-picture
		// notifications. Otherwise mPosterBitmap keeps its cleared state.
		if ("3".equals(style) && NotificationSystemHelper.isSupportBigPicture()) {
			String video = pushMsg.mNotificationData.get("poster");
			final Bitmap videoMap = getIconLoader().loadIcon(context, video, allowDownLoadIcon(context, pushMsg));
			mNotificationData.mPosterBitmap = videoMap;
		}
	}

	public void downloadSmallIcon(Context context,PushMsg pushMsg){
		// 获取小图标
		final String style = pushMsg.mNotificationData.get("style");
		// Styles 7 and 8 take a separate small icon from the "icon2" key.
		if("8".equals(style)||"7".equals(style)){
			String smallIcon = pushMsg.mNotificationData.get("icon2");
			final Bitmap smallIconMap = getIconLoader().loadIcon(context, smallIcon, allowDownLoadIcon(context, pushMsg));
			mNotificationData.mSmallIconBitmap = smallIconMap;
		}
	}

	/**
	 * 是否允许下载icon
	 */
	private boolean allowDownLoadIcon(Context context, PushMsg pushMsg) {
		String style = pushMsg.mNotificationData.get("style");
		if ("5".equals(style)) {//如果是5,总是下载图片
			return true;
		}
		// For every style except "5", the shared download setting decides whether the loader may
		// fetch icons.
		return PushUtils.isDownloadingLargeIconEnabled(context);
	}

	private PushIconLoader getIconLoader() {
		// Falls back lazily to a default loader when setIconLoader() was never called or was given
		// null.
		if (mIconLoader == null) {
			mIconLoader = new PushIconLoader(new DefaultIconLoader(), mPushStat);
		}
		return mIconLoader;
	}

	public interface INotificationCallback {

		/**
		 * 显示通知栏消息
		 */
		public void onShow(final Context context, final PushMsg pushMsg);
	}

	public NotificationData getNotificationData() {
		return mNotificationData;
	}
}
