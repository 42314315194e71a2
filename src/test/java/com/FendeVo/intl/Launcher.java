/*
 * This is a tool, not an assertion test. launch builds the intent, drives MainActivity through
 * setup, then prints to standard output the WebView's last loaded URL, its user agent, the view
 * tree under content_view and the latest toast.
 */
package com.FendeVo.intl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host: builds MainActivity as the launcher (or, with -Durl=..., as the
 * INVOKE intent) starts it and prints what the screen holds. Run: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainProcessApp.class)
public class Launcher {

    @Test
    public void launch() {
        String url = System.getProperty("url");
        // Without the url property the intent is a plain launcher start. Otherwise the INVOKE
        // action carries the property's value as its url extra.
        Intent intent = url == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent("com.FendeVo.intent.action.INVOKE").putExtra("url", url);
        // An explicit component makes the intent resolve to MainActivity whatever its action.
        intent.setClassName("com.FendeVo.intl", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("loaded url: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
        print(activity.getWindow().getDecorView().findViewById(R.id.content_view), "");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, String indent) {
        // Prints one line per view, indented two spaces per level, with its resource entry name
        // when it has an id. For example, content_view at the top prints as "view: FrameLayout
        // @content_view".
        System.out.println("view: " + indent + view.getClass().getSimpleName()
                + (view.getId() != View.NO_ID ? " @" + view.getResources().getResourceEntryName(view.getId()) : ""));
        // A WebView's own children are not printed, only the WebView itself.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
