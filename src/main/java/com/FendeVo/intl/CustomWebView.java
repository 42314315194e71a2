/*
 * WebView subclass that applies a fixed configuration when constructed and routes selected page
 * and window events to an optional IWebViewCallback. Every constructor runs init, which installs a
 * chrome client and a view client, then applies settings, cookie policy and a JavaScript bridge
 * named "fendevo" backed by JSFendeVoImpl. The callback is supplied later through
 * setIWebViewCallback. Until then, each hook uses WebView's default handling, does nothing, or,
 * for URL loading, loads the URL in this same view. Logging uses the tag "linwm" and is gated by
 * DEBUG, which is true.
 */
package com.FendeVo.intl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {

    /**
     * Null until setIWebViewCallback is called. Every hook reads it when the event fires, so a
     * callback set after construction applies to later events.
     */
    private IWebViewCallback mWebCallback;
    public static final String TAG = "linwm";
    public static final boolean DEBUG = true;

    public CustomWebView(Context context) {
        super(context);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Context mContext;

    private void init(Context context) {

        mContext = context;

        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Source id and line number are joined with no separator, so "app.js" and 12 log
                // as "app.js12".
                Log.i(CustomWebView.TAG,
                        "onConsoleMessage: " + consoleMessage.message() + " " + consoleMessage.messageLevel()
                                + " " + consoleMessage.sourceId() + consoleMessage.lineNumber());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView the app now owns filePathCallback, so the callback
                // implementation must deliver a value to it. Without a callback, default handling
                // applies.
                if (mWebCallback != null) {
                    mWebCallback.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                    return true;
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            // Carries no @Override and is not part of the public WebChromeClient API. When
            // invoked, it forwards the single-Uri callback to the three-argument overload. It does
            // nothing if no callback is set.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (mWebCallback != null) {
                    mWebCallback.onShowFileChooser(valueCallback, acceptType, capture);
                }
            }

            @Override//在JS 调用window.open的时候,这个方法会被调用
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {

                if (DEBUG) {
                    Log.i(TAG, "onCreateWindow: " + view + isDialog);
                }

                if (mWebCallback != null) {
                    // Returns the callback's answer unchanged. Under WebView's contract, true
                    // means the new WebView will be handed back through resultMsg.
                    return mWebCallback.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }

                // The default returns false, so no new window is created when no callback is set.
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (DEBUG) {
                    Log.i(TAG, "onCloseWindow: ");
                }

                // The callback is told about the close before the default handler runs.
                if (mWebCallback != null) {
                    mWebCallback.onCloseWindow(window);
                }

                super.onCloseWindow(window);
            }
        });

        setWebViewClient(new WebViewClient() {

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Passes every request through unchanged, so resources load normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (CustomWebView.DEBUG) {
                    Log.i(TAG, "onPageStarted: " + url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The callback is notified after the superclass call. Without a callback, page
                // finish is silent.
                if (mWebCallback != null) {
                    mWebCallback.onPageFinished(view, url);
                }
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The runtime check is still needed because @TargetApi only silences lint, and
                // WebResourceError.getDescription exists from API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (DEBUG){
                        Log.i(TAG, "onReceivedError: " + error.getDescription().toString());
                    }
                }
                super.onReceivedError(view, request, error);
            }

            // Only the String overload is overridden. On newer API levels, the default
            // request-based overload calls through to it, so both paths end up here.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (DEBUG) {
                    Log.i(TAG, "shouldOverrideUrlLoading: " + url);
                }

                if (mWebCallback != null) {
                    boolean isHandled = mWebCallback.shouldOverrideUrlLoading(view, url);
                    // A URL the callback claims is left alone.
                    if (isHandled) {
                        return true;
                    }
                }
                // Unclaimed URLs load in this same view, and true is returned. Navigation
                // therefore never falls through to WebView's default handling.
                view.loadUrl(url);

                return true;
            }
        });

        setDefaultWebSetting();
    }

    private void setDefaultWebSetting() {
        // Applied once, at construction. Allowing multiple windows and script-opened windows
        // together is what makes onCreateWindow fire for window.open.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBlockNetworkImage(false);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setBlockNetworkLoads(false);
        getSettings().setDatabaseEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setSupportZoom(false);
        getSettings().setAppCacheEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setUserAgentString(UserAgentBuilder.getUserAgentString());
        // A failure during cookie setup only prints a stack trace. Construction continues, and the
        // settings after this block still apply.
        try {
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.allowFileSchemeCookies();
            CookieManager.setAcceptFileSchemeCookies(true);
            // CookieSyncManager.getInstance throws IllegalStateException if createInstance has not
            // run, which the catch absorbs.
            CookieSyncManager.getInstance().sync();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // These calls exist only from API 21. They deny file URLs access to other file URLs, use
        // mixed-content compatibility mode, and accept third-party cookies for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            CookieManager.getInstance().acceptThirdPartyCookies(CustomWebView.this);
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(CustomWebView.this, true);
        }
        // js bridge
        configJsInfo();
    }

    private void configJsInfo() {
        // Exposes JSFendeVoImpl's @JavascriptInterface methods to page scripts as window.fendevo,
        // for example fendevo.getAppInfo().
        addJavascriptInterface(new JSFendeVoImpl(), "fendevo");
    }

    public void setIWebViewCallback(IWebViewCallback webCallback) {
        mWebCallback = webCallback;
    }

    /**
     * 窗口回调
     */
    public interface IWebViewCallback {
        // 新建webview
        boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);
        // 关闭时的callback
        void onCloseWindow(WebView window);

        void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        /**
         * Single-Uri variant, reached only through openFileChooser.
         */
        void onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

        /**
         * Return true to claim the URL. Returning false makes this view load it itself.
         */
        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onPageFinished(WebView webView, String url);
    }
}
