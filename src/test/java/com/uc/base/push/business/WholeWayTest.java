/*
 * Follows one message from the channel delegate to the page it opens. A ChannelMessage whose body
 * is a news message with an extra object goes to ChannelMessageDelegate. The posted notification's
 * content intent is sent, and the activity is built from the intent that started. The test then
 * checks that the WebView loaded the expected url and, after onPageFinished and 1.2 s of looper
 * time, that the evaluated script fires openpush with the extra as its event data.
 */
package com.uc.base.push.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.uc.com.pushchannel.core.ChannelMessage;

import com.FendeVo.intl.CollapsedProcessApp;
import com.FendeVo.intl.MainActivity;
import com.FendeVo.intl.push.ChannelMessageDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A push message from the channel to the page it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollapsedProcessApp.class)
public class WholeWayTest {

    @Test
    public void pushMessageIsPostedAndItsClickOpensThePage() throws Exception {
        Collapsed.start();
        // The url the WebView must load; it ends in m=w1, matching the message id given to the
        // channel message.
        String url = "https://play.mainsite.example/?entry=mbox-app-notification&m=w1";
        new ChannelMessageDelegate().onMessage(ChannelMessage.newBuilder("agoo").setTbMsgId("w1").setTbTaskId("t")
                .setMsgBody(Collapsed.news("w1", ",\"data\":{\"show_occasion\":\"1\",\"extra\":{\"room\":9}}")).create());
        Collapsed.awaitPosted(1);

        // the user taps it: Android starts the activity the click intent names
        Collapsed.posted().get(0).contentIntent.send();
        // Sending the content intent only records the started activity intent, and it is read back
        // here.
        Intent started = shadowOf(Collapsed.app()).getNextStartedActivity();
        // The activity is built from the recorded intent, since Robolectric does not launch it by
        // itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        WebView webView = activity.findViewById(com.FendeVo.intl.R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // 1200 ms of main-looper time lets any delayed work queued by onPageFinished run before
        // the script is read.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The script is the failure message, so a mismatch shows what actually ran.
        assertTrue(js, js.contains("initEvent('openpush'") && js.contains("event.data={\"room\":9};"));
    }
}
