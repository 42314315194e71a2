/*
 * Renders each notification style through a DefaultNotificationStrategy built in setUp. The device
 * is on Wi-Fi with icon downloads allowed there, so icons and posters come from the local
 * IconServer. show parses a WAUP message with the given style and fields, calls notify, and checks
 * the result against what the shadow notification manager holds; it returns the newest
 * notification, or null. content checks a notification's custom layout id and inflates it so its
 * views can be read.
 */
package com.uc.base.push.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.FendeVo.intl.MainProcessApp;
import com.FendeVo.intl.push.NotificationDelegateAdapter;
import com.uc.base.push.business.core.impl.DefaultStat;
import com.uc.base.push.business.core.notification.DefaultNotificationStrategy;
import com.uc.base.push.business.core.parser.PushMsgParserForDefault;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.model.PushSettingModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Each notification style, rendered by the strategy the app builds (PushSdkCreator).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainProcessApp.class)
public class StyleTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * A fresh server for each test, closed in tearDown, so request counts start at 0 in every
     * test.
     */
    private IconServer mServer;
    private DefaultNotificationStrategy mStrategy;

    @Before
    public void setUp() throws Exception {
        mServer = new IconServer();
        mStrategy = new DefaultNotificationStrategy.Builder()
                .setNotificationDelegate(new NotificationDelegateAdapter())
                .setStatDelegate(new DefaultStat())
                .build();
        // the device is on Wi-Fi, and the app downloads icons on Wi-Fi
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Paired with the Wi-Fi network set just above, so icon and poster downloads are allowed
        // in every test.
        PushSettingModel.getInstance().setDownloadLargeIconAccessPoint(mApp, "wifi");
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    private Notification show(String style, String fields) throws Exception {
        // msgId is "s" plus the style, so each message has its own id; fields is appended raw and
        // must begin with a comma.
        PushMsg msg = new PushMsgParserForDefault().parseMessage(new JSONObject("{\"bus\":\"WAUP\",\"msgId\":\"s" + style
                + "\",\"style\":\"" + style + "\",\"url\":\"https://play.mainsite.example/\"" + fields + "}"));
        msg.mOriginBody = "{\"msgId\":\"s" + style + "\"}";
        boolean shown = mStrategy.notify(mApp, msg);
        java.util.List<Notification> posted = shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications();
        // notify's result must match the manager's list: true with something posted, false with
        // nothing.
        assertEquals(shown, !posted.isEmpty());
        // The last entry is the newest, which matters because one test posts several styles in
        // turn.
        return shown ? posted.get(posted.size() - 1) : null;
    }

    private String icon() {
        return ",\"icon\":\"" + mServer.url("icon") + "\"";
    }

    /**
     * apply inflates the RemoteViews into a real view tree under a throwaway parent, so its
     * TextViews and ImageViews can be inspected.
     */
    private View content(Notification notification, int layout) {
        assertEquals(layout, notification.contentView.getLayoutId());
        return notification.contentView.apply(mApp, new FrameLayout(mApp));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void standardStylesShowTitleAndText() throws Exception {
        Notification one = show("1", ",\"title\":\"One\",\"text\":\"line\"");
        assertEquals("One", one.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("line", one.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Notification two = show("2", ",\"title\":\"Two\",\"text\":\"<b>bold</b> words\"");
        // Style 2 treats the text as HTML: the tags drop out and "bold words" remains.
        assertEquals("bold words", two.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void bigPictureStyleShowsThePosterOnWifi() throws Exception {
        Notification three = show("3", ",\"title\":\"Three\",\"text\":\"t\",\"poster\":\"" + mServer.url("poster") + "\"");
        // The poster is fetched from the local server; the picture extra being present shows it
        // was downloaded and attached.
        assertNotNull(three.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(Notification.PRIORITY_MAX, three.priority);
    }

    @Test
    public void remoteViewStylesHoldWhatTheyShow() throws Exception {
        View five = content(show("5", icon()), R.layout.notification_banner);
        assertNotNull(((ImageView) five.findViewById(R.id.icon)).getDrawable());

        View six = content(show("6", ",\"title\":\"Six\",\"text\":\"t\"" + icon()), R.layout.notification_title_double_line);
        assertEquals("Six", text(six, R.id.title));
        // The fill-time view must hold some text; its exact value is not checked.
        assertFalse(text(six, R.id.custom_notification_fill_time).isEmpty());

        View seven = content(show("7", ",\"title\":\"Seven\",\"text\":\"t7\",\"data\":{\"mark\":\"LIVE\",\"mark_icon_type\":\"1\"}"),
                R.layout.notification_custom_video_new);
        assertEquals("Seven", text(seven, R.id.custom_notification_video_title));
        assertEquals("t7", text(seven, R.id.custom_notification_video_text));
        assertEquals("LIVE", text(seven, R.id.custom_notification_mark));
        assertEquals(View.VISIBLE, seven.findViewById(R.id.custom_notification_mark).getVisibility());
        assertEquals(View.VISIBLE, seven.findViewById(R.id.custom_notification_video_im).getVisibility());

        View eight = content(show("8", ",\"title\":\"Eight\""), R.layout.notification_custom_fill_icon_new);
        assertEquals("Eight", text(eight, R.id.custom_notification_fill_title));
        // With no text field, style 8 hides its text view.
        assertEquals(View.GONE, eight.findViewById(R.id.custom_notification_fill_text).getVisibility());

        View eleven = content(show("11", ",\"title\":\"Eleven\",\"text\":\"t\"" + icon()),
                R.layout.notification_custom_fill_single_icon);
        assertEquals("Eleven", text(eleven, R.id.custom_notification_fill_title));
        // At least one request shows the icon styles fetched over HTTP; the exact count is not
        // fixed.
        assertTrue(mServer.requests.get() >= 1);
    }

    @Test
    public void unknownStyleOrMissingTitlePostsNothing() throws Exception {
        // Style 99 is unknown, and styles 1 and 6 lack a title; each show returns null, so notify
        // returned false and nothing was posted.
        assertEquals(null, show("99", ",\"title\":\"t\",\"text\":\"t\""));
        assertEquals(null, show("1", ",\"text\":\"no title\""));
        assertEquals(null, show("6", ",\"text\":\"no title\""));
    }
}
