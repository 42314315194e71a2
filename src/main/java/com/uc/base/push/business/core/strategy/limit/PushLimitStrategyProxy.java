/*
 * Combines several limit strategies into one. A push is blocked as soon as any strategy in the
 * list blocks it, while shown-count increases and resets are passed to every strategy in list
 * order. The order of the list decides which strategy is asked first.
 */
package com.uc.base.push.business.core.strategy.limit;

import android.content.Context;

import com.uc.base.push.business.delegate.IPushLimitStrategy;
import com.uc.base.push.business.model.PushMsg;

import java.util.LinkedList;
import java.util.List;

public class PushLimitStrategyProxy implements IPushLimitStrategy {

    private static final String TAG = "PushLimitStrategyProxy";
    private List<IPushLimitStrategy> mPushLimitStrategies;

    public PushLimitStrategyProxy() {
        mPushLimitStrategies = new LinkedList<>();
    }

    public void append(IPushLimitStrategy strategy) {
        mPushLimitStrategies.add(strategy);
    }

    /**
     * Puts the strategy at the head of the list, so it is consulted before every strategy added
     * earlier.
     */
    public void preappend(IPushLimitStrategy aStrategy) {
        mPushLimitStrategies.add(0, aStrategy);
    }

    @Override
    public boolean shouldLimitShowPush(Context aContext, PushMsg aMsg) {
        if (this.mPushLimitStrategies.size() > 0) {
            for (IPushLimitStrategy strategy : mPushLimitStrategies) {
                // Stops at the first true, so later strategies are not asked and their own side
                // effects, such as ignore statistics, do not happen. An empty list never blocks.
                if (strategy.shouldLimitShowPush(aContext, aMsg)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void increasePushShownCount(int showEventType) {
        for (IPushLimitStrategy strategy : mPushLimitStrategies) {
            strategy.increasePushShownCount(showEventType);
        }
    }

    @Override
    public void resetPushShownCount() {
        for (IPushLimitStrategy strategy : mPushLimitStrategies) {
            strategy.resetPushShownCount();
        }
    }

}
