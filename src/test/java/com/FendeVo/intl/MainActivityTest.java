/*
 * Robolectric tests of MainActivity in the main process. Each builds the activity from an intent,
 * mostly ACTION_MAIN or the INVOKE action, and checks through Robolectric's shadows what reaches
 * its WebView, such as loaded URLs, evaluated JavaScript, started activities and toasts. Helpers
 * build INVOKE intents, open popups through the chrome client, supply file chooser parameters and
 * record callback values. Another helper hands a back key straight to the WebView's key listener.
 */
package com.FendeVo.intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainProcessApp.class)
public class MainActivityTest {
    /**
     * The page loaded on a plain start and whenever an INVOKE has no usable url.
     */
    private static final String START_URL = "https://play.mainsite.example?entry=cricketchatapp";
    private static final String INVOKE = "com.FendeVo.intent.action.INVOKE";

    /**
     * The caller extra is set only together with url. data, when given, is added as the data
     * extra.
     */
    private static Intent invoke(String url, String data) {
        Intent intent = new Intent(INVOKE).setClassName("com.FendeVo.intl", MainActivity.class.getName());
        if (url != null) {
            intent.putExtra("url", url).putExtra("caller", "test");
        }
        return data == null ? intent : intent.putExtra("data", data);
    }

    /**
     * setup runs create, start, resume and makes the activity visible, so the WebView has loaded
     * its first URL by the time this returns.
     */
    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void openTheAppLoadsTheStartPageWithItsSettings() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        WebView webView = webView(activity);
        assertEquals(START_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView instanceof CustomWebView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().supportMultipleWindows());
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertEquals(UserAgentBuilder.getUserAgentString(), webView.getSettings().getUserAgentString());
        // The expected text must match exactly, including the two spaces after the slash.
        assertTrue(webView.getSettings().getUserAgentString().contains("Version/4.0 FendeVo/  Mobile"));
        assertTrue(shadowOf(webView).getJavascriptInterface("fendevo") instanceof JSFendeVoImpl);
        // Only the adjust bits of softInputMode are compared, so other input-mode flags on the
        // window don't affect the check.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // The cookies are checked only after the main looper has run 300 ms ahead, which covers
        // their being set from posted work. Both domains must carry the same cookie.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("login_entry_google_off=1", CookieManager.getInstance().getCookie(".mainsite.example"));
        assertEquals("login_entry_google_off=1", CookieManager.getInstance().getCookie(".othersite.example"));
    }

    @Test
    public void invokeIntentOpensItsUrlAtStartAndWhileOpen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                invoke("https://play.mainsite.example/match/1", null)).setup();
        WebView webView = webView(controller.get());
        assertEquals("https://play.mainsite.example/match/1", shadowOf(webView).getLastLoadedUrl());

        // newIntent delivers a second INVOKE to the running activity, which loads its url into the
        // same WebView.
        controller.newIntent(invoke("https://play.mainsite.example/match/2", null));
        assertEquals("https://play.mainsite.example/match/2", shadowOf(webView).getLastLoadedUrl());

        // an INVOKE without a usable url falls back to the start page
        assertEquals(START_URL, shadowOf(webView(start(invoke("", null)))).getLastLoadedUrl());
        assertEquals(START_URL, shadowOf(webView(start(invoke(null, null)))).getLastLoadedUrl());
    }

    @Test
    public void notificationUrlDispatchesOpenpushOnceAfterThePageFinished() {
        String url = "https://play.mainsite.example/?entry=mbox-app-notification";
        MainActivity activity = start(invoke(url, "{\"room\":7}"));
        WebView webView = webView(activity);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // The page-finished callback is called by hand because the shadow WebView loads nothing
        // itself.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        // No script has run by 1100 ms. By 1200 ms the openpush event has been dispatched with the
        // data extra as its payload, so the delay falls between those two points.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("initEvent('openpush'") && js.contains("event.data={\"room\":7};"));

        // A second page-finished for the same URL dispatches nothing new: 2 seconds later the last
        // script is still the first one.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(js, shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void whatsappLinkOpensTheAppOrShowsATip() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        WebView webView = webView(activity);
        String link = "whatsapp://send?text=hi";

        // Without the link's target app installed, the link is still consumed, a tip toast is
        // shown and no activity is started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(activity.getString(R.string.share_whatsapp_but_not_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        android.content.pm.PackageInfo whatsapp = new android.content.pm.PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once the com.whatsapp package is installed, the same link starts an ACTION_VIEW carrying
        // the link as its data.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(link), started.getData());

        // An ordinary https link is loaded into the WebView itself.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://play.mainsite.example/rooms");
        assertEquals("https://play.mainsite.example/rooms", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * File chooser parameters with the given accept types. Only getMode and getAcceptTypes return
     * something.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        private final String[] mTypes;

        Params(String... types) {
            mTypes = types;
        }

        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return mTypes; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }

    /**
     * Records every value handed to the callback, null included, in the order received.
     */
    private static class Received<T> implements ValueCallback<T> {
        final List<T> values = new ArrayList<>();

        @Override
        public void onReceiveValue(T value) {
            values.add(value);
        }
    }

    @Test
    public void uploadAsksForPermissionThenHandsThePickedFilesToThePage() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        WebView webView = webView(activity);
        Received<Uri[]> callback = new Received<>();

        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new Params("")));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The only started activity is the permission request. Taking it leaves none, so no
        // chooser opens before the permission is granted.
        shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A single picked Uri comes back as the result's data and reaches the page as a
        // one-element array.
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, callback.values.size());
        assertEquals(picked, callback.values.get(0)[0]);

        // The first accept type sets the pick type and is lower-cased, so VIDEO/MP4 becomes
        // video/mp4. The permission is already granted, so the chooser opens straight away.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new Params("VIDEO/MP4", "image/*"));
        chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("video/mp4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri first = Uri.parse("content://media/1");
        Uri second = Uri.parse("content://media/2");
        // Several picks arrive as ClipData and are handed to the page in their order.
        android.content.ClipData clip = android.content.ClipData.newRawUri("files", first);
        clip.addItem(new android.content.ClipData.Item(second));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
        assertEquals(first, callback.values.get(1)[0]);
        assertEquals(second, callback.values.get(1)[1]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new Params("image/*"));
        chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // A cancelled pick gives the page null rather than an empty array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(callback.values.get(2));
    }

    @Test
    public void deniedPermissionGivesThePageNull() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        WebView webView = webView(activity);
        Received<Uri[]> callback = new Received<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new Params("image/*"));
        // A denial answers the page's callback once, with null.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, callback.values.size());
        assertNull(callback.values.get(0));
        // Robolectric records the permission request as a started activity with this action.
        // Nothing else was started after it, so no chooser follows a denial.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Asks the chrome client for a new window the way WebView does: the transport in the message
     * carries the popup WebView back.
     */
    private static WebView openPopup(MainActivity activity) {
        WebView webView = webView(activity);
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = webView.new WebViewTransport();
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        return ((WebView.WebViewTransport) message.obj).getWebView();
    }

    @Test
    public void windowOpenAddsAPopupAndWindowCloseRemovesIt() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        FrameLayout content = activity.findViewById(R.id.content_view);
        WebView popup = openPopup(activity);
        assertTrue(popup instanceof CustomWebView);
        // The popup is added to content_view after the main WebView. Closing it removes it and
        // destroys it.
        assertEquals(2, content.getChildCount());
        assertEquals(popup, content.getChildAt(1));

        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertEquals(1, content.getChildCount());
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }

    /** The key event as View.dispatchKeyEvent hands it on (Robolectric's WebView provider doesn't). */
    private static boolean back(WebView webView) {
        // Reads View's private mListenerInfo and its mOnKeyListener field, so this depends on the
        // framework's field names. The result is the listener's own return value, where true means
        // the key was consumed.
        View.OnKeyListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        return listener.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backStepsThroughHistoryClosesPopupsAndLeavesOnTheSecondPress() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                invoke("https://play.mainsite.example/match/1", null)).setup();
        MainActivity activity = controller.get();
        WebView webView = webView(activity);
        // When the WebView can go back, back is consumed and goBack is called once.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(back(webView));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // on the home page back is not a history step
        webView.loadUrl(MainActivity.HOME_PAGE_URL);
        // Back is not consumed, and goBack is not called again even though canGoBack is still
        // true.
        assertFalse(back(webView));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // a popup that can't go back is closed by back, and after it back reaches the activity again
        FrameLayout content = activity.findViewById(R.id.content_view);
        WebView popup = openPopup(activity);
        // canGoBack is cleared first, so the consumed back can only be the popup's closing. The
        // back after that is no longer consumed.
        shadowOf(webView).setCanGoBack(false);
        assertTrue(back(webView));
        assertEquals(1, content.getChildCount());
        assertTrue(shadowOf(popup).wasDestroyCalled());
        assertFalse(back(webView));

        // Back at the activity level needs two presses. The first shows a tip and keeps the
        // activity, and the second finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.click_back_to_exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jsBridgeGivesAppAndUserInfo() throws Exception {
        WebView webView = webView(start(new Intent(Intent.ACTION_MAIN)));
        JSFendeVoImpl bridge = (JSFendeVoImpl) shadowOf(webView).getJavascriptInterface("fendevo");
        // The bridge returns JSON strings. The user info reports encode_type none and the device's
        // utdid, which is 32 characters long.
        JSONObject app = new JSONObject(bridge.getAppInfo());
        assertEquals("FendeVoApp", app.getString("app"));
        assertEquals("1.4", app.getString("version"));
        JSONObject user = new JSONObject(bridge.getUserInfo());
        assertEquals("none", user.getString("encode_type"));
        assertEquals(com.ut.device.UTDevice.getUtdid(RuntimeEnvironment.getApplication()), user.getString("utdid"));
        assertEquals(32, user.getString("utdid").length());
    }

    @Test
    public void pauseResumeAndDestroyReachTheWebView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        WebView webView = webView(controller.get());
        // setup has already resumed the WebView. pause, and then stop and destroy, are passed on
        // to it.
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
