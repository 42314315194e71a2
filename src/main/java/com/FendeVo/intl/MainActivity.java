/*
 * Hosts the web app in a WebView, loading the fixed entry URL unless the launch intent carries the
 * INVOKE action with its own url. WebView callbacks send file-chooser requests through a
 * storage-permission check and a system picker. The pending ValueCallback is kept in a field until
 * onActivityResult or onRequestPermissionsResult answers it. A page that opens a new window gets a
 * popup CustomWebView laid over the content view, which back presses, onCloseWindow and onDestroy
 * tear down. A notification URL sets a flag so that, once that page finishes, a delayed script
 * dispatches an openpush event carrying the intent's data.
 */
package com.FendeVo.intl;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.uc.common.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {
    /**
     * Loaded by onCreate when the launch intent supplies no url of its own, and the debug bar's
     * fallback.
     */
    private static final String URL = "https://play.mainsite.example?entry=cricketchatapp";
    private static final String TEST_URL = "http://test.othersite.example/entry=cricketchatapp";
    private static final String PRE_URL = "https://staging.mainsite.example?entry=cricketchatapp";
    /**
     * isInHomePage compares the current URL to this ignoring case; on a match, back presses are
     * not turned into history navigation.
     */
    public static final String HOME_PAGE_URL = "https://play.mainsite.example/";

    //switch for debug
    public static final boolean DEBUG = false;
    /**
     * Main page view from the layout; its callbacks and key listener are installed in onCreate
     * before anything loads.
     */
    private CustomWebView mWebView;
    /**
     * Holds the latest popup view from configPopupWebView; onCloseWindow, the back key and
     * onDestroy destroy it and set it back to null.
     */
    private CustomWebView mPopUpWebView;
    private FrameLayout mContentView;
    /**
     * Milliseconds allowed between two back presses: a second press 1500 ms after the first exits,
     * while one 2500 ms after only shows the toast again.
     */
    public static final int MIN_TAP_TIME_TO_EXIT = 2000;
    /**
     * Starts at 0, so the first back press always exceeds the window and only shows the toast.
     */
    private long mPressedTime;
	private LinearLayout linearLayout;
    /**
     * Set by a notification entry and cleared in onPageFinished, so the push script runs once per
     * notification; mPushOpenUrl is the URL to match and mPushData the event payload.
     */
    private boolean mIsNeedInjectJsByPush;
    private String mPushData;
    private String mPushOpenUrl;
    private Activity mActivity;
    /**
     * At most one of these two is set by the chooser callbacks, which clear the other; each is
     * answered once and then nulled.
     */
    private ValueCallback<Uri> mFileChooseCallback;
    private ValueCallback<Uri[]> mFileChooseAboveCallback;
    /**
     * Passed to startActivityForResult by openGallery and checked in onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 2001;
    private static final int FILE_CAMERA_RESULT_CODE = 2002;
    // for open image chooser
    private static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1000;

    /**
     * Saved when storage permission had to be requested, so onRequestPermissionsResult can reopen
     * the chooser after a grant.
     */
    private String[] mAcceptTypes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;

        mWebView = findViewById(R.id.webview);
        mContentView = findViewById(R.id.content_view);
        // Callbacks are installed before the first loadUrl so the first page already reaches them.
        handleWebViewSetting(mWebView);
        // Only schedules the cookie write; it runs 300 ms later on this thread's handler.
        handleCookieSetting();
        if(DEBUG) {
            handleDebugView();
        }
        // A handled INVOKE intent has already loaded its own URL, so the default URL loads only
        // when this returns false.
        if(!handleThirdPartyEntry(getIntent())) {
            mWebView.loadUrl(URL);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * for debug
     */
    private void handleDebugView() {

        // Builds a text box and a button near the bottom of the content view; the button loads
        // whatever was typed into mWebView.
        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(0,0,200 ,0);

		final EditText editText = new EditText(this);
		editText.setLines(2);
		editText.setHint("plz input url to refresh ");
		editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));

		Button button = new Button(this);
		button.setText("change page");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = URL;

                    // The typed text is used as it stands; URL is used only when getEditableText
                    // returns null.
                    url = editText.getEditableText() != null ? editText.getEditableText().toString() : URL;
                    editText.getEditableText().clear();
				if(mWebView != null) {
					mWebView.loadUrl(url);
				}
			}
		});
		linearLayout.addView(editText);
		linearLayout.addView(button);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        param.bottomMargin = 200;
        mContentView.addView(linearLayout, param);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A running activity receives later intents here; the result is ignored because the
        // current page simply stays when nothing is handled.
        handleThirdPartyEntry(intent);
        super.onNewIntent(intent);
    }
    /**
     * webview settings
     */
    private void handleWebViewSetting(final CustomWebView webView) {

        //set webview call back
        webView.setIWebViewCallback(new CustomWebView.IWebViewCallback() {
            // Installed on both the main and the popup view, so every callback below works on the
            // shared activity fields whichever view raised it.
            @Override
            public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Clearing the single-Uri form makes onActivityResult answer only this Uri[]
                // callback.
                mFileChooseCallback = null;
                mFileChooseAboveCallback = filePathCallback;
                openImageChooserActivity(fileChooserParams.getAcceptTypes());
            }

            @Override
            public void onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mFileChooseCallback = uploadMsg;
                mFileChooseAboveCallback = null;
                openImageChooserActivity(new String[]{acceptType});
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the WebView from loading URLs that start with
                // WHATSAPP_SCHEMA: they go to an ACTION_VIEW intent when the COM_WHATSAPP package
                // is installed, otherwise a toast is shown; every other URL loads normally.
                boolean ret = false;
                try {
                    if (!TextUtils.isEmpty(url)) {
                        if (url.startsWith(WHATSAPP_SCHEMA)) {
                            PackageUtil packageUtil = PackageUtil.getInstance();
                            boolean isInstalled = packageUtil.isInstalled(COM_WHATSAPP);
                            if (isInstalled) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.share_whatsapp_but_not_install), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            ret = true;
                        }
                    }
                } catch (Exception e) {
                    // If startActivity throws, ret is still false, so the WebView goes on to load
                    // the URL itself.
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message msg) {
                // configPopupWebView hands the new view back through msg and returns true to
                // accept the window.
                return configPopupWebView(webView, msg);
            }

            @Override
            public void onCloseWindow(WebView window) {
                // The popup is destroyed, removed from the content view and nulled, so the back
                // key and onDestroy skip it afterwards.
                if(mPopUpWebView != null) {
                    mPopUpWebView.destroy();
                    mContentView.removeView(mPopUpWebView);
                    mPopUpWebView = null;
                }
            }

            @Override
            public void onPageFinished(final WebView webView, String url) {
                //for click push
                if (mIsNeedInjectJsByPush && url.contains(mPushOpenUrl)) {
                    // The flag is cleared before scheduling, so later loads, including a reload of
                    // the same URL, do not inject again.
                    mIsNeedInjectJsByPush = false;
                    // Runs injectPushJs 1200 ms after the page reports finished, on this thread's
                    // handler.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            injectPushJs(webView);
                        }
                    }, 1200);
                }

            }
        });

        // On key-down, back first walks this view's history unless it is on the home page; failing
        // that, a popup with no history is closed. Returning false in other cases lets
        // onBackPressed run.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // handle multi view back event
                    if (webView != null && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !isInHomePage(webView)) {
                        webView.goBack();
                        return true;
                    } else if(mPopUpWebView != null && (keyCode == KeyEvent.KEYCODE_BACK) && !mPopUpWebView.canGoBack()) {
                        mPopUpWebView.destroy();
                        mContentView.removeView(mPopUpWebView);
                        mPopUpWebView = null;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void injectPushJs(WebView webView) {
        // A missing payload becomes an empty object, so the script still parses.
        if (mPushData == null) {
            mPushData = "{}";
            Log.e("", "injectPushJs mPushData null");
        }

        // The payload is inserted unquoted as a JavaScript expression, so it must be JSON text:
        // data {"id":1} gives event.data={"id":1}.
        String jsString = "javascript:" +
                "var event = document.createEvent('Event');" +
                "event.initEvent('openpush', true, true);" +
                "event.data=" + mPushData + ";" +
                "document.dispatchEvent(event);";
        Log.i("devlog", "injectPushJs: " + jsString);

        // The script always runs in mWebView, whichever view finished loading.
        if (mWebView != null) {
            mWebView.evaluateJavascript(jsString,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.i("devlog", "onReceiveValue: " + s);
                        }
                    });
        }
    }
    private boolean isInHomePage(CustomWebView customWebView) {
        if(customWebView == null) {
            return false;
        }
        // The match must be exact apart from case, so a query string or a missing trailing slash
        // counts as not home.
        return customWebView.getUrl().equalsIgnoreCase(HOME_PAGE_URL);
    }

    /**
     * process WebView OnCreateWindow envent, new a WebView to handle the envent
     */
    private boolean configPopupWebView(WebView webView, Message msg) {
        // The new view is added over the main one and passed to the page through the transport;
        // sendToTarget completes the window creation, and the same callbacks are then installed on
        // the popup.
        mPopUpWebView = new CustomWebView(mActivity);
        mContentView.addView(mPopUpWebView);
        WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
        transport.setWebView(mPopUpWebView);
        msg.sendToTarget();
        handleWebViewSetting(mPopUpWebView);
        return true;
    }


    private void handleCookieSetting() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //google login config
                updateCookie(true);
            }
        }, 300);
    }

    /**
     * Writes login_entry_google_off=1 when true and 0 when false for both cookie domains, then
     * syncs; the only caller passes true.
     */
    private void updateCookie(boolean googleEntryIconConfig) {
        try{
            StringBuilder stringBuilder = new StringBuilder();
            if(googleEntryIconConfig) {
                stringBuilder.append("login_entry_google_off=1");
            } else {
                stringBuilder.append("login_entry_google_off=0");
            }

            String toSetCookieContent = stringBuilder.toString();
            CookieManager.getInstance().setCookie(".mainsite.example", toSetCookieContent);
            CookieManager.getInstance().setCookie(".othersite.example", toSetCookieContent);
            CookieSyncManager.getInstance().sync();
        } catch (Throwable e){
            // A failure is only logged, and the pages then get no such cookie.
            e.printStackTrace();
        }
    }


    private void openImageChooserActivity(String[] acceptTypes) {

        // The picker opens at once when access is granted; otherwise checkPermission has already
        // asked for it, and the types wait in mAcceptTypes.
        if(checkPermission()) {
            choosePhoto(acceptTypes);
        } else {
            mAcceptTypes = acceptTypes;
        }

    }

    /**
     * request read storge permission when sdk version >= 23
     */
    public boolean checkPermission() {
        // Below API 23 this returns true without asking; from 23 up it returns false and requests
        // READ_EXTERNAL_STORAGE when that is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int res = checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
            List<String> list = new ArrayList<>();
            if (res != PackageManager.PERMISSION_GRANTED) {
                list.add("android.permission.READ_EXTERNAL_STORAGE");

                if (!list.isEmpty()) {
                    String[] permissions = list.toArray(new String[list.size()]);
                    requestPermissions(permissions, REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
                }
                return false;

            } else {
                Log.i("devlog", "checkPermission: ");
            }
        }
        return true;
    }

    private void choosePhoto(String[] acceptTypes) {
        String acceptType = "";
        if(acceptTypes.length > 0) {
            acceptType = acceptTypes[0];
        }
        openGallery(acceptType);
    }

    private void openGallery(String acceptType) {
        if (TextUtils.isEmpty(acceptType)) {
            acceptType = "image/*";
        }

        Intent browserIntent = new Intent(Intent.ACTION_PICK);
        // Lower-cased because intent MIME matching is case-sensitive, so Image/PNG becomes
        // image/png.
        browserIntent.setType(acceptType.toLowerCase(Locale.ROOT));
        try {
            // The picked result comes back to onActivityResult under FILE_CHOOSER_RESULT_CODE.
            startActivityForResult(Intent.createChooser(browserIntent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results that arrive with no file choice pending are ignored.
        if (null == mFileChooseCallback && null == mFileChooseAboveCallback) {
            return;
        }
        // On cancel or failure, whichever callback is pending is answered with null and cleared,
        // so the next chooser starts with no callback pending.
        if (resultCode != RESULT_OK) {
            if (mFileChooseAboveCallback != null) {
                mFileChooseAboveCallback.onReceiveValue(null);
                mFileChooseAboveCallback = null;
            }
            if (mFileChooseCallback != null) {
                mFileChooseCallback.onReceiveValue(null);
                mFileChooseCallback = null;
            }
            return;
        }
        Uri result = null;
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (intent != null) {
                result = intent.getData();
            }

            // The Uri[] form takes precedence and can read multi-select data; the single form gets
            // only intent.getData().
            if (mFileChooseAboveCallback != null) {
                onActivityResultAboveL(intent);
            } else if (mFileChooseCallback != null) {
                mFileChooseCallback.onReceiveValue(result);
                mFileChooseCallback = null;
            }
        }
    }

    private void onActivityResultAboveL(Intent intent) {
        // The array is built from ClipData, but a non-null data string replaces it with one
        // element: two clip items plus a data string give a one-element array.
        Uri[] results = null;
        if (intent != null) {
            String dataString = intent.getDataString();

            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // With no intent or no data this passes null, which the page receives as a cancel.
        mFileChooseAboveCallback.onReceiveValue(results);
        mFileChooseAboveCallback = null;

    }

    @Override
    public void onBackPressed() {
        // A press more than MIN_TAP_TIME_TO_EXIT ms after the last one shows the toast and records
        // the time; a press within the window finishes the activity.
        long currentTime = System.currentTimeMillis();
        if(currentTime - mPressedTime > MIN_TAP_TIME_TO_EXIT) {
            Toast.makeText(this, getString(R.string.click_back_to_exit_tips), Toast.LENGTH_SHORT).show();
            mPressedTime = currentTime;
        } else {
            finish();
            super.onBackPressed();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the main view together with the activity; onResume resumes it.
        if(mWebView!=null)
            mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is destroyed first, then the main view, and both fields are nulled after
        // destroy.
        if(mPopUpWebView != null) {
            mPopUpWebView.destroy();
            mPopUpWebView = null;
        }
        if(mWebView!=null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mWebView!=null)
            mWebView.onResume();
    }
    /**
     * PackageUtil checks this package name, and shouldOverrideUrlLoading matches URLs against the
     * prefix below.
     */
    public static final String COM_WHATSAPP = "com.whatsapp";
    public static final String WHATSAPP_SCHEMA = "whatsapp";

    /**
     * handle third pary entry
     */
    private boolean handleThirdPartyEntry(Intent intent) {

        // Returns true only for the INVOKE action with a non-empty url extra, which tells onCreate
        // that the default URL is not needed.
        if (intent == null) {
            return false;
        }

        if ("com.FendeVo.intent.action.INVOKE".equals(intent.getAction())) {
            String url = intent.getStringExtra("url");
            String caller = intent.getStringExtra("caller");
            String data = intent.getStringExtra("data");
            if (StringUtil.isNotEmpty(url)) {
                // The current load is stopped first; the URL and payload are saved so that
                // onPageFinished for this URL injects the openpush event.
                if (url.contains("entry=mbox-app-notification")) {
                    //for click notification
                    if (mWebView != null) {
                        mWebView.stopLoading();
                        mWebView.loadUrl(url);
                        mIsNeedInjectJsByPush = true;
                        mPushOpenUrl = url;
                        mPushData = data;
                    }
                } else {
                    if (mWebView != null) {
                        mWebView.loadUrl(url);
                    }
                }

                return true;
            }

        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS: {
                // Results are matched by permission name: a grant reopens the chooser with the
                // saved types, and a denial answers the pending callback with null.
                for (int i = 0; i < permissions.length; i++) {
                    if ("android.permission.READ_EXTERNAL_STORAGE".equalsIgnoreCase(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (mAcceptTypes != null) {
                                openImageChooserActivity(mAcceptTypes);
                            }
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // 权限拒绝
                            if (mFileChooseAboveCallback != null) {
                                mFileChooseAboveCallback.onReceiveValue(null);
                                mFileChooseAboveCallback = null;
                            }
                            if (mFileChooseCallback != null) {
                                mFileChooseCallback.onReceiveValue(null);
                                mFileChooseCallback = null;
                            }
                        }
                    }
                }
                break;
            }
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
