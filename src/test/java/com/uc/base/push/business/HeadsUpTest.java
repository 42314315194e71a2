/*
 * Drives the in-app heads-up window directly. showHeadsUp parses a style-1 message, has the
 * strategy notify it and returns the newest view the shadow window manager holds, while touch
 * feeds synthetic motion events into that view. The single test runs three rounds in order: a tap,
 * a long swipe and a short fling. After each round the window manager must hold no views, so the
 * next round starts from an empty window list. The ROM property and system switch are set once,
 * before the first show.
 */
package com.uc.base.push.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.FendeVo.intl.MainProcessApp;
import com.FendeVo.intl.push.NotificationDelegateAdapter;
import com.uc.base.push.business.core.impl.DefaultStat;
import com.uc.base.push.business.core.notification.DefaultNotificationStrategy;
import com.uc.base.push.business.core.notification.style.HeadsUpView;
import com.uc.base.push.business.core.parser.PushMsgParserForDefault;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.model.PushSettingModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The in-app heads-up window on a ROM that asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainProcessApp.class)
public class HeadsUpTest {
    /**
     * Robolectric's application for this test; the strategy notifies through it and windowViews
     * looks up its window manager, so both see the same windows.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    private HeadsUpView showHeadsUp(String id) throws Exception {
        DefaultNotificationStrategy strategy = new DefaultNotificationStrategy.Builder()
                .setNotificationDelegate(new NotificationDelegateAdapter())
                .setStatDelegate(new DefaultStat())
                .build();
        // Each call gets its own msgId, title and url from the id, so the rounds "h1", "h2" and
        // "h3" can be told apart in the assertions.
        PushMsg msg = new PushMsgParserForDefault().parseMessage(new JSONObject("{\"bus\":\"WAUP\",\"msgId\":\"" + id
                + "\",\"style\":\"1\",\"title\":\"Heads " + id + "\",\"text\":\"up\",\"url\":\"https://play.mainsite.example/" + id + "\"}"));
        // Set by hand because the message is parsed here rather than received; it carries only the
        // msgId.
        msg.mOriginBody = "{\"msgId\":\"" + id + "\"}";
        assertTrue(strategy.notify(mApp, msg));
        // Runs the main-looper work posted by notify, so the window is added before its views are
        // read.
        ShadowLooper.idleMainLooper();
        List<View> views = windowViews();
        // The last view is the newest one added; null when nothing was added, which the first
        // round's assertNotNull catches.
        return views.isEmpty() ? null : (HeadsUpView) views.get(views.size() - 1);
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(mApp.getSystemService(WindowManager.class))).getViews();
    }

    /**
     * Every event of one gesture shares its downTime and takes the current uptime as event time;
     * the trailing 0 is the meta state.
     */
    private static void touch(View view, int action, float x, float y, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void headsUpShowsTapOpensAndSwipeRemoves() throws Exception {
        // Set before the first show, together with the system switch on the next line, so the
        // strategy takes the heads-up window path.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        PushSettingModel.getInstance().setSystemFWSwitch(true);

        HeadsUpView view = showHeadsUp("h1");
        assertNotNull(view);
        assertEquals("Heads h1", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("up", ((TextView) view.findViewById(R.id.content)).getText().toString());

        // a tap sends the click intent and the window goes
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point with the same downTime make a tap with no movement.
        touch(view, MotionEvent.ACTION_DOWN, 100, 50, down);
        touch(view, MotionEvent.ACTION_UP, 100, 50, down);
        ShadowLooper.idleMainLooper();
        // The tap starts an activity; its action and url extra show which message was opened.
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.FendeVo.intent.action.INVOKE", opened.getAction());
        assertEquals("https://play.mainsite.example/h1", opened.getStringExtra("url"));
        assertTrue(windowViews().isEmpty());

        // a swipe takes it away, and the velocity tracker released on the way is not released again
        view = showHeadsUp("h2");
        // System.err is captured for the swipe because a second release of the velocity tracker
        // would print "Already in the pool" there, which the assertion below looks for; the
        // finally restores it even if a touch throws.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            down = SystemClock.uptimeMillis();
            touch(view, MotionEvent.ACTION_DOWN, 100, 50, down);
            // A 30 px move and then a jump to x=700 carry the view 600 px sideways, far beyond a
            // tap.
            touch(view, MotionEvent.ACTION_MOVE, 130, 50, down);
            touch(view, MotionEvent.ACTION_MOVE, 700, 50, down);
            touch(view, MotionEvent.ACTION_UP, 700, 50, down);
            // Two seconds of looper time let the delayed work after the swipe run before the
            // window list is checked.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        } finally {
            System.setErr(err);
        }
        assertTrue(windowViews().isEmpty());
        // The captured text is the failure message, so a failing run shows what was printed.
        assertFalse(printed.toString(), printed.toString().contains("Already in the pool"));

        // a short, fast sideways fling takes it away too
        view = showHeadsUp("h3");
        down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 100, 50, down);
        // Two moves of 30 px, 10 ms apart, cover only 60 px but at about 3000 px/s, so this round
        // checks that speed alone removes the window.
        for (int x : new int[]{130, 160}) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            touch(view, MotionEvent.ACTION_MOVE, x, 50, down);
        }
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        touch(view, MotionEvent.ACTION_UP, 160, 50, down);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(windowViews().isEmpty());
    }
}
