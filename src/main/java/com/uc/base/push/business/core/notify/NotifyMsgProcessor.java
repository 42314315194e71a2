/*
 * Decides whether an incoming push message is passed on to the notification manager.
 * processMessage first checks whether a notification command is marked silent. Silent messages are
 * only counted in stats and logged. Other messages must pass a show flag chosen by the app's
 * running state before they are forwarded to NotifyMsgManager. parseMessage delegates to a default
 * parser created once in the constructor.
 */
package com.uc.base.push.business.core.notify;

import android.content.Context;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.adapter.PushStat;
import com.uc.base.push.business.core.parser.PushMsgParserForDefault;
import com.uc.base.push.business.delegate.IMsgParser;
import com.uc.base.push.business.delegate.IMsgProcessor;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.utils.SystemUtil;
import com.uc.common.util.lang.NumberUtil;

import org.json.JSONObject;

public class NotifyMsgProcessor implements IMsgProcessor {
    private static final String TAG = "ups-push_show";
    private Context mContext;
    private NotifyMsgManager mNotifyMsgManager;
    private PushStat mPushStat;
    private IMsgParser mMsgParser;

    public NotifyMsgProcessor(Context context, NotifyMsgManager notifyMsgManager, PushStat pushStat) {
        mContext = context;
        mNotifyMsgManager = notifyMsgManager;
        mPushStat = pushStat;
        mMsgParser = new PushMsgParserForDefault();
    }

    @Override
    public void processMessage(PushMsg pushMsg) {
        boolean isSilent = false;
        // Only the "ntf" command can be silent; for any other command isSilent stays false and the
        // message goes straight to the show-flag check.
        if ("ntf".equals(pushMsg.mCmd)) {
            String silentFlag = pushMsg.mNotificationData.get("silent");
            // With 0 as the fallback, a message without the flag is treated as not silent.
            int silentValue = NumberUtil.toInt(silentFlag, 0);
            isSilent = silentValue == 1;
        }

        if (isSilent) {
            // A silent message is never shown here; it is only counted and logged.
            mPushStat.statSilentPushMsg(mContext, pushMsg);
            PushLog.i(TAG, "receive silent message from " + pushMsg.mPushChannel);
        } else {
            // Foreground reads the "fg" flag, background "bg", and any other state "unactive".
            // Each flag defaults to 1, so a missing flag shows the message. Only a value other
            // than 1 suppresses it.
            byte appState = SystemUtil.getRunningState(mContext);
            boolean shouldShow = false;
            switch (appState) {
                case SystemUtil.APP_STATE_FG:
                    int fgShow = NumberUtil.toInt(pushMsg.mNotificationData.get("fg"), 1);
                    shouldShow = fgShow == 1;
                    break;
                case SystemUtil.APP_STATE_BG:
                    int bgShow = NumberUtil.toInt(pushMsg.mNotificationData.get("bg"), 1);
                    shouldShow = bgShow == 1;
                    break;
                default:
                    int unactiveShow = NumberUtil.toInt(pushMsg.mNotificationData.get("unactive"), 1);
                    shouldShow = unactiveShow == 1;
                    break;
            }
            // A message ruled out by its flag is dropped with no stat and no log.
            if (shouldShow) {
                onPushMsgArrive(mContext, pushMsg);
            }
        }
    }

    private void onPushMsgArrive(Context context, PushMsg pushMsg) {
        mNotifyMsgManager.onPushMsgArrive(context, pushMsg);
    }

    /**
     * The default parser chooses the normal or news layout by the top-level "bus" key.
     */
    @Override
    public PushMsg parseMessage(JSONObject rawMsg) {
        return mMsgParser.parseMessage(rawMsg);
    }
}
