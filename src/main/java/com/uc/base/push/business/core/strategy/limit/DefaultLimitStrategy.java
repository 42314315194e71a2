/*
 * Decides whether a push must be blocked, returning true to block. The checks run in a fixed
 * order: a context must be present, then notifications must be enabled both in the app setting and
 * by the system, then test and force-show messages are exempt, then a minimum show interval is
 * checked, then the shown-count limit. Blocks from a disabled setting or from the count limit are
 * reported through PushStat once per message. The shown-count hooks do nothing here.
 */
package com.uc.base.push.business.core.strategy.limit;

import android.content.Context;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.adapter.PushStat;
import com.uc.base.push.business.delegate.IPushLimitStrategy;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.base.push.business.utils.PushUtils;

public class DefaultLimitStrategy implements IPushLimitStrategy {

    private final PushStat mPushStat;

    public DefaultLimitStrategy(final PushStat pushStat) {
        mPushStat = pushStat;
    }

    @Override
    public boolean shouldLimitShowPush(Context aContext, PushMsg aPushMsg) {
        if (aContext == null) {
            PushLog.i("ups-push_show", "aContext=null");
            return true;
        }

        PushLog.i("ups-push_show", String.format("canMsgShow,msgid=%s, title=%s, url=%s", aPushMsg.getLocalCompactMsgId(),
                aPushMsg.mNotificationData.get("title"),
                aPushMsg.mNotificationData.get("url")));

        boolean isPushEnabled = PushSettingModel.getInstance().isSystemNotificationEnabled(aContext);
        boolean isSystemEnabled = PushUtils.isSystemPushEnable(aContext);

        // The enable checks come before the test and force-show exemptions, so even those messages
        // are blocked when notifications are off.
        if (!isPushEnabled || !PushUtils.isSystemPushEnable(aContext)) {
            PushLog.i("ups-push_show", "PushEnable, isPushEnabled="
                    + isPushEnabled + ", System Notification="
                    + isSystemEnabled + ",discard ");
            // Reason "3" is used when the app setting is off, even if the system switch is off
            // too. Reason "2" is used when only the system switch is off.
            statIgnore(aContext, aPushMsg, (!isPushEnabled) ? "3" : "2");
            return true;
        }

        boolean isTestMsg = "1".equals(aPushMsg.mNotificationData.get("test"));
        PushLog.i("ups-push_show", "msg, test=" + isTestMsg);
        if (isTestMsg) {
            return false;
        }

        boolean isForceShow = aPushMsg.isForceShow();
        PushLog.i("ups-push_show", String.format("canMsgShow, forceShow=%s, mBusinessName=%s", isForceShow, aPushMsg.mBusinessName));
        if (isForceShow) {
            return false;
        }

        // Test and force-show messages return earlier, so they skip this interval check and the
        // count limit below. A block from the interval check reports no ignore statistic.
        if (!PushUtils.checkShowInterval(aContext)) {
            PushLog.i("ups-push_show", "Pervade push  checkShowInterval < one minute, discard");
            return true;
        }

        boolean isOverLimit = PushSettingModel.getInstance().isOverShowMessageLimit(aContext);
        if (isOverLimit) {
            PushLog.i("ups-push_show", "over show limit, discard");
            statIgnore(aContext, aPushMsg, "4");
            return true;
        }
        return false;
    }

    @Override
    public void increasePushShownCount(int showEventType) {
        //do nothing
    }

    @Override
    public void resetPushShownCount() {
        //do nothing
    }

    /**
     * 消息被拦截时上报忽略统计，并记录该消息，避免重复上报
     */
    private void statIgnore(Context aContext, PushMsg aMsg, String type) {
        String localCompactMsgId = aMsg.getLocalCompactMsgId();
        // Only the first block of a message is reported. For example, a message blocked first with
        // "2" and later with "4" keeps only the "2" report.
        if (!PushSettingModel.hasIgnoreMsg(aContext, localCompactMsgId)) {
            mPushStat.statIgnoreMessage(aMsg, type);
            PushSettingModel.saveIgnoreMsg(aContext, localCompactMsgId);
        }
    }


}
