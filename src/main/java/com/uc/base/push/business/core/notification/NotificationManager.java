/*
 * Static wrapper over the system notification service that posts, cancels and queries
 * notifications. Each call looks up the system manager from the application context, and system
 * calls are wrapped so exceptions are printed and turned into a fallback result. On Android 8.0+
 * notify first creates the channel, and a process-wide synchronized set of created ids means each
 * channel is created only once per process.
 */
package com.uc.base.push.business.core.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.uc.common.util.lang.AssertUtil;
import com.uc.common.util.os.ApplicationContext;
import com.uc.common.util.text.StringUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class NotificationManager {
	
	/**
	 * Null below Android 8.0; only code paths guarded by that version check use it.
	 */
	private static final Set<String> CREATED_CHANNEL_SET = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Collections.synchronizedSet(new HashSet<String>()) : null;

	private NotificationManager() {
		
	}
	
	private static android.app.NotificationManager getRealManager() {
        return (android.app.NotificationManager) ApplicationContext.get().getSystemService(Context.NOTIFICATION_SERVICE);		
	}
	
	@TargetApi(26)
	private static void createNotificationChannel(android.app.NotificationManager realManager, ChannelType channelType) {
		// An id is added only after creation succeeds, so a failed attempt is retried on the next
		// notify.
		if(CREATED_CHANNEL_SET.contains(channelType.getId())) {
			return;
	    }
		NotificationChannel channel = new NotificationChannel(channelType.getId(), channelType.getName(), channelType.getImportance());
		channel.setDescription(channelType.getDescription());
		channel.enableVibration(channelType.isVibrationEnabled());
		// A forbidden sound is removed by giving the channel a null sound.
		if(channelType.isSoundForbidden()) {
			channel.setSound(null, null);
		}
		try {
            realManager.createNotificationChannel(channel);
            CREATED_CHANNEL_SET.add(channelType.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public static boolean areNotificationsEnabled() {
		try {
			return NotificationManagerCompat.from(ApplicationContext.get()).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Reports disabled when the query throws.
		return false;
	}
	
	public static boolean isNotificationChannelEnabled(String channelId) {
        android.app.NotificationManager realManager = getRealManager();
        if(realManager != null) {
        	try {
                NotificationChannel channel = realManager.getNotificationChannel(channelId);
                // A missing channel counts as enabled; only importance 0 (IMPORTANCE_NONE) means
                // blocked. An error or a missing service also gives true.
                return channel == null || channel.getImportance() != 0;
            } catch (Exception e) {
	            e.printStackTrace();
            }
        }
        return true;
	}
	
	public static boolean notify(int id, Notification notification, ChannelType channelType) {
          return notify(null, id, notification, channelType);
	}
	
	public static boolean notify(String tag, int id, Notification notification, ChannelType channelType) {
		android.app.NotificationManager realManager = getRealManager();
		if(realManager != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The assertion runs before the channel is created; the channel is created only if
				// this process has not made it yet.
				AssertUtil.mustOk(StringUtil.equals(notification.getChannelId(), channelType.getId()), "you should set channel id for Notification on Android O or above");
				createNotificationChannel(realManager, channelType);
			}
			
			try {
				// Returns true only when the system call completes without an exception.
				realManager.notify(tag, id, notification);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static void cancel(int id) {
		cancel(null, id);
	}
	
	public static void cancel(String tag, int id) {
		android.app.NotificationManager manager = getRealManager();
		if(manager != null) {
			try {
				manager.cancel(tag, id);
            } catch (Exception e) {
	            e.printStackTrace();
            }
		}
	}
	
	public static void cancelAll() {
		android.app.NotificationManager manager = getRealManager();
		if(manager != null) {
			try {
	            manager.cancelAll();
            } catch (Exception e) {
	            e.printStackTrace();
            }
		}
	}
}
