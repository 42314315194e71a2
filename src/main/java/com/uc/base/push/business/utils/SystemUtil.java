/*
 * Reports device and app state used for push display. It tells whether this app's main process is
 * foreground, background or not running. It also reports screen orientation from the display size,
 * whether the screen is on, and whether the keyguard is showing or secured. Each check picks an
 * API by Build.VERSION.SDK_INT, falling back to reflection or older calls where a newer one is
 * absent. isAppInForeGround builds on getRunningState.
 */
package com.uc.base.push.business.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;

import com.uc.common.util.device.DisplayUtil;
import com.uc.common.util.text.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SystemUtil {

	public static final byte APP_STATE_UNACTIVE = 0;
	public static final byte APP_STATE_FG = 1;
	public static final byte APP_STATE_BG = 2;
	
	/**
	 *
	 * 获取包名为packageName的进程所处的状态：foreground or background or unactive
	 * @param context
	 * @return
	 */
	public static byte getRunningState(Context context){
		// Greater than LOLLIPOP means API 22 and up take the process path; API 21 and below scan
		// running tasks.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			return getRunningStateAfter21ApiLevel(context);
		}
		if(context==null){
			return APP_STATE_UNACTIVE;
		}
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if(activityManager==null){
			return APP_STATE_UNACTIVE;
		}
		List<ActivityManager.RunningTaskInfo> runningTask = activityManager.getRunningTasks(100);
		if(runningTask == null){
			return APP_STATE_UNACTIVE;
		}
		// taskIndex counts only tasks with both activities set. The app is foreground only when
		// its task, with top and base both in this package, is the first such task. A later match
		// means background, and no match means not active. Example: a launcher task followed by
		// the app's task gives index 1, APP_STATE_BG.
		int taskIndex = 0;
		for(ActivityManager.RunningTaskInfo taskInfo : runningTask){
			ComponentName topActivity = taskInfo.topActivity;
			ComponentName baseActivity = taskInfo.baseActivity;
			if(topActivity != null && baseActivity != null){
				String topActivityPackageName = topActivity.getPackageName();
				String baseActivityPackageName = baseActivity.getPackageName();
				if(StringUtil.isNotEmptyWithTrim(topActivityPackageName)
						&& topActivityPackageName.equals(context.getPackageName())
						&& StringUtil.isNotEmptyWithTrim(baseActivityPackageName)
						&& baseActivityPackageName.equals(context.getPackageName())){//当前最顶端的应用
					return (taskIndex == 0) ? APP_STATE_FG : APP_STATE_BG;
				}
				taskIndex++;
			}
		}
		return APP_STATE_UNACTIVE;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private static byte getRunningStateAfter21ApiLevel(Context context){
		if(context==null){
			return APP_STATE_UNACTIVE;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if(processes == null || processes.isEmpty()){
			return APP_STATE_UNACTIVE;
		}
		for(ActivityManager.RunningAppProcessInfo process : processes){
			// Only the process named exactly as the package matches, so processes with a ":suffix"
			// name are never considered.
			if(process.processName.equals(context.getPackageName())){
				if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ){
					try {
						// Foreground importance is split further by the hidden processState field:
						// only value 2 counts as FG, any other value as BG.
						Field processState = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
						int procState = processState.getInt(process);
						if(procState == 2 /*android.app.ActivityManager.PROCESS_STATE_TOP*/){//处与可见场景为foreground
							return APP_STATE_FG;
						} else{
							return APP_STATE_BG;
						}
					} catch (NoSuchFieldException e) {
						// A missing field falls back to importance alone and reports foreground;
						// the IllegalAccessException branch below does the same.
						e.printStackTrace();
						return APP_STATE_FG;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						return APP_STATE_FG;
					}

				}else{
					return APP_STATE_BG;
				}
			}
		}
		return APP_STATE_UNACTIVE;
	}
	/**
	 * 获取屏幕方向
	 */
	public static int getScreenOrientation(){
		int orientation = 0;
		// Equal height and width count as portrait.
		if(DisplayUtil.getScreenHeight() < DisplayUtil.getScreenWidth()){
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}else{
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		return orientation;
	}
	
	/**
	 * @param context
	 * @return 屏幕是否处于点亮（可交互）状态
	 */
	public static boolean isScreenOn(Context context) {
		boolean isScreenOn = false;
		PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		try {
			if (power != null) {
				// isInteractive exists from API 20. If calling it throws, the deprecated
				// isScreenOn is tried, and an error from either path leaves the result false.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                    isScreenOn = power.isScreenOn();
                } else {
					try {
						isScreenOn = power.isInteractive();
					}catch (Throwable t){
                        isScreenOn = power.isScreenOn();
					}
                }
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return isScreenOn;
	}

	/**
	 * @return true - 表示界面被锁住(屏幕亮点无效)
	 */
	public static boolean isKeyguardRestrictedInputMode(Context context) {
		if (context == null) {
			return false;
		}

        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		if (km == null) {
			return false;
		}

		// 4.1 及以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return km.isKeyguardLocked();
		}

		return km.inKeyguardRestrictedInputMode();
	}

	/**
	 * @return true if switched on the lock screen password
	 */
	public static boolean isKeyguardSecure(Context context) {
		if (context == null) {
			return false;
		}

		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		if (km == null) {
			return false;
		}

		// Below API 16 the result negates the reflective check, which returns false on any
		// failure, so an error there reports the keyguard as secure.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return km.isKeyguardSecure();
		}

		// 4.1以前通过反射获取
		return !isLockScreenDisabledUseReflection(context);
	}

	/**
	 * @return true 表示锁屏没有开启
	 */
	@SuppressWarnings("unchecked")
	private static boolean isLockScreenDisabledUseReflection(Context context) {
		try {
			boolean isLockScreenDisabled = false;
			Class lockPatternUtilsCls = Class.forName("com.android.internal.widget.LockPatternUtils");
			Object lockPatternUtils = lockPatternUtilsCls.getConstructor(Context.class).newInstance(context);

			// isKeyguardSecure reaches this helper only below API 16, so the M check holds there.
			// Above M the call would be skipped and the result would be false.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				Method isLockScreenDisabledMethod = lockPatternUtilsCls.getMethod("isLockScreenDisabled");
				isLockScreenDisabled = (Boolean)isLockScreenDisabledMethod.invoke(lockPatternUtils);
			}
			return isLockScreenDisabled;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	public static boolean isAppInForeGround(Context context) {
		// Only APP_STATE_FG counts; background and not-active both give false.
		return getRunningState(context) == SystemUtil.APP_STATE_FG ;

	}
}
