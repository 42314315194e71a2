/*
 * Puts a HeadsUpNotification on screen as an overlay window pinned to the top. notify only posts
 * the work to the main looper, so the window is added on the UI thread whatever thread calls. show
 * builds a HeadsUpView and adds it, and when the notification is not sticky it schedules its
 * removal after SHOW_MILLIS. A dismissal reported by the view cancels that removal, takes the
 * window down and sends one of the intents.
 */
package com.uc.base.push.business.core.notification.style;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Shows a heads-up notification in a window at the top of the screen until it is tapped, swiped
 * away, or, when not sticky, its time is up.
 */
public class HeadsUpNotificationManager {
    private static final long SHOW_MILLIS = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void notify(final int id, final HeadsUpNotification headsUp) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show(headsUp);
            }
        });
    }

    private void show(final HeadsUpNotification headsUp) {
        Context context = headsUp.getContext();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A one-slot array lets the removal runnable and the dismiss listener, both made before
        // the view exists, reach the view once it is assigned.
        final HeadsUpView[] holder = new HeadsUpView[1];
        final Runnable remove = new Runnable() {
            @Override
            public void run() {
                // The parent check skips a window that is already gone; removeView on a detached
                // view throws. Timed removal sends no intent.
                if (holder[0] != null && holder[0].getParent() != null) {
                    windowManager.removeView(holder[0]);
                }
            }
        };
        holder[0] = new HeadsUpView(context, new HeadsUpView.OnHeadsupDismissListener() {
            @Override
            public void onHeadsupDismiss(boolean fromTouchEvent) {
                mHandler.removeCallbacks(remove);
                // Only a dismissal while the window is attached sends an intent; a repeated report
                // after removal does nothing.
                if (holder[0].getParent() != null) {
                    windowManager.removeView(holder[0]);
                    send(fromTouchEvent ? headsUp.getContentIntent() : headsUp.getDeleteIntent());
                }
            }
        });
        holder[0].show(headsUp);

        // From API 26 an overlay window must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(holder[0], params);
        if (!headsUp.isSticky()) {
            mHandler.postDelayed(remove, SHOW_MILLIS);
        }
    }

    private static void send(PendingIntent intent) {
        if (intent == null) {
            return;
        }
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
