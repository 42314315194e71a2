/*
 * Discovers the text color and size the system uses for notification titles and bodies. It builds
 * a probe notification with known marker strings, inflates its content view and searches it for
 * the TextViews showing those markers. The class is a process-wide singleton created by the first
 * init call and read through getInstance, which returns null until init has run. When discovery
 * finds nothing, the getters return the default colors and sizes.
 */
package com.uc.base.push.business.core.notification;

import android.app.Notification;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NotificationTextViewAttrs {

    private final String TAG = "NotificationTextViewAttrs";
    private static final String TEXT_SEARCH_TITLE = "SearchForTitle";
    private static final String TEXT_SEARCH_TEXT = "SearchForText";
    public static final int TEXT_DEFAULT_COLOR = 0x8a000000;
    public static final int TITLE_DEFAULT_COLOR = 0xff000000;

    private static NotificationTextViewAttrs instance;

    private Context mContext;
    private ColorStateList mNotifyTextColor = null;
    private ColorStateList mNotifyTitleColor = null;
    /**
     * Sizes are in sp. Discovered pixel sizes are divided by scaledDensity: 42px at a
     * scaledDensity of 3 gives 14.
     */
    private float mNotifyTextSize = 14;
    private float mNotifyTitleSize = 16;

    private NotificationTextViewAttrs(Context aContext) {
        mContext = aContext;
        discoverStyle();
    }

    public static NotificationTextViewAttrs getInstance() {
        return instance;
    }

    public static void init(Context aContext) {
        if (instance == null) {
            instance = new NotificationTextViewAttrs(aContext);
        }
    }

    public int getTextColor() {
        return mNotifyTextColor != null ? mNotifyTextColor.getDefaultColor() : TEXT_DEFAULT_COLOR;
    }

    public float getTextSize() {
        return mNotifyTextSize;
    }

    public int getTitleColor() {
        return mNotifyTitleColor != null ? mNotifyTitleColor.getDefaultColor() : TITLE_DEFAULT_COLOR;
    }

    public float getTitleSize() {
        return mNotifyTitleSize;
    }

    //遍历notification，获取上面的颜色信息
    private boolean recurseGroup(ViewGroup gp) {
        int count = gp.getChildCount();
        for (int i = 0; i < count; ++i) {
            if (gp.getChildAt(i) instanceof TextView) {
                TextView find = (TextView) gp.getChildAt(i);
                String text = find.getText().toString();
                // The search is depth-first, and only texts starting with "SearchFor" are
                // considered. Anything other than the exact body marker is treated as the title,
                // and the search stops as soon as both colors are known.
                if (!text.startsWith("SearchFor"))
                    continue;
                if (TextUtils.equals(TEXT_SEARCH_TEXT, text)) {
                    mNotifyTextColor = find.getTextColors();
                    mNotifyTextSize = find.getTextSize();
                    mNotifyTextSize /= mContext.getResources().getDisplayMetrics().scaledDensity;
                }
                else {
                    mNotifyTitleColor = find.getTextColors();
                    mNotifyTitleSize = find.getTextSize();
                    mNotifyTitleSize /= mContext.getResources().getDisplayMetrics().scaledDensity;
                }
                if (mNotifyTitleColor != null && mNotifyTextColor != null) {
                    return true;
                }
            }
            else if (gp.getChildAt(i) instanceof ViewGroup) {
                if (recurseGroup((ViewGroup) gp.getChildAt(i)))
                    return true;
            }
        }
        return false;
    }

    private void discoverStyle() {
        // Returns early if a body color is already known, so the probe runs at most once per
        // instance in effect.
        if (mNotifyTextColor != null)
            return;

        Notification mNotifi = NotificationBase.createNotification(mContext, TEXT_SEARCH_TITLE, TEXT_SEARCH_TEXT);
        // Without a content view there is nothing to inspect, and the defaults stay.
        if (mNotifi.contentView == null)
            return;
        try {
            LinearLayout linearLayout = new LinearLayout(mContext);
            // RemoteViews.apply inflates the layout using the throwaway LinearLayout as parent,
            // and the layout is emptied after the search.
            ViewGroup localView = (ViewGroup) mNotifi.contentView.apply(mContext, linearLayout);
            recurseGroup(localView);
            linearLayout.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
