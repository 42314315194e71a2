/*
 * Blocks pushes that are not force-show while the app is in the foreground. This applies only on
 * Android 8.0 (API 26) and later; on older versions it never blocks. The shown-count hooks do
 * nothing.
 */
package com.uc.base.push.business.core.strategy.limit;

import android.content.Context;
import android.os.Build;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.adapter.PushStat;
import com.uc.base.push.business.delegate.IPushLimitStrategy;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.utils.SystemUtil;

public class ShowInBackgroundLimitStrategy implements IPushLimitStrategy {

    private PushStat mPushStat;

    public ShowInBackgroundLimitStrategy(final PushStat pushStat) {
        mPushStat = pushStat;
    }

    @Override
    public boolean shouldLimitShowPush(Context aContext, PushMsg aMsg) {
        // The version test comes first, so the foreground state is never queried below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!aMsg.isForceShow() && SystemUtil.isAppInForeGround(aContext)) {
                PushLog.i("ups-push_show", "app runing in foreground, and message isn't forceshow , not show");
                return true;
            }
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
}
