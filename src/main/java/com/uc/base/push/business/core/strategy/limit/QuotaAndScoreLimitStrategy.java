/*
 * Blocks a push when its source type has used up its quota, or when another source type that still
 * has quota has a higher stored score. shouldLimitShowPush saves the context and the message's
 * source type in fields. increasePushShownCount later counts a show against that saved type, so it
 * must follow the check for the same message.
 */
package com.uc.base.push.business.core.strategy.limit;

import android.content.Context;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.adapter.PushStat;
import com.uc.base.push.business.delegate.IPushLimitStrategy;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.common.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class QuotaAndScoreLimitStrategy implements IPushLimitStrategy {

    private Context mContext;
    private PushStat mPushStat;
    /**
     * Source type of the last checked message. It is set to null after a test or force-show
     * message, so that no show is counted for it.
     */
    private String mFromType;
    private HashMap<String, Object> mMsgFromTypeSource;

    public QuotaAndScoreLimitStrategy(final PushStat pushStat) {
        mPushStat = pushStat;
    }

    @Override
    public boolean shouldLimitShowPush(Context aContext, PushMsg aPushMsg) {
        mContext = aContext;
        // forceShow和测试消息
        boolean isTestMsg = "1".equals(aPushMsg.mNotificationData.get("test"));
        boolean isForceShow = aPushMsg.isForceShow();
        if (isTestMsg || isForceShow) {
            PushLog.i("ups-push_show", aPushMsg.getLocalCompactMsgId()+" :test=" + isTestMsg + ", forceShow=" + isForceShow);
            mFromType = null;
            return false;
        }

        mFromType = aPushMsg.mNotificationData.get("type");
        String quota = aPushMsg.mNotificationData.get("quota");
        // Messages without a type or without a quota are never limited here. A message with a type
        // but an empty quota still leaves that type in mFromType, so increasePushShownCount counts
        // it.
        if (StringUtil.isEmpty(mFromType) || StringUtil.isEmpty(quota)) {
            PushLog.i("ups-push_show", aPushMsg.getLocalCompactMsgId() +" :FromType or quota is empty. fromtype="+mFromType+", quota="+quota);
            return false;
        }

        mMsgFromTypeSource = PushSettingModel.getHashMap(aContext, "push_from_type_score");

        // 先判断该来源QUOTA配额
        if (PushSettingModel.isOverShowMessageLimitByFromType(aContext, mFromType) ) {

            // Ignore reason "9" is reported at most once per message, using the same saved-id
            // store as DefaultLimitStrategy.
            String localCompactMsgId = aPushMsg.getLocalCompactMsgId();
            if (!PushSettingModel.hasIgnoreMsg(aContext, localCompactMsgId)) {
                mPushStat.statIgnoreMessage(aPushMsg, "9");
                PushSettingModel.saveIgnoreMsg(aContext, localCompactMsgId);
            }
            return true;
        }

        // With no stored scores, passing the quota check is enough. Otherwise only the
        // highest-scoring type still under quota may show. If every type is over quota or scores 0
        // or less, the key is empty and the message is blocked.
        if (mMsgFromTypeSource != null && mMsgFromTypeSource.size() > 0) {
            String maxScoreKey = findKeyWithMaxValue();
            PushLog.i("ups-push_show", String.format("msgId=%s, fromType=%s, maxScoreKey=%s", aPushMsg.getLocalCompactMsgId(),mFromType, maxScoreKey));
            if (!mFromType.equals(maxScoreKey)) {
                PushLog.i("ups-push_show", "maxValue is not the type. not show");
                return true;
            }
        }
        return false;
    }

    @Override
    public void increasePushShownCount(int showEventType) {
        // 增加展示次数
        if (!StringUtil.isEmpty(mFromType)) {
            PushSettingModel.increaseMessageShowCountByFromType(mContext, mFromType);
        }
    }

    @Override
    public void resetPushShownCount() {
        // do nothing
    }

    /**
     * Scans the stored scores, skipping types that are over quota, and keeps the first key whose
     * score is strictly higher. Ties therefore go to whichever key the HashMap iteration yields
     * first.
     */
    private String findKeyWithMaxValue() {
        String maxKey = "";
        int maxValue = 0;

        if (mMsgFromTypeSource != null) {
            for (Map.Entry<String, Object> entry : mMsgFromTypeSource.entrySet()) {
                PushLog.i("ups-push_show", String.format("findKeyWithMaxValue, key=%s; value=%s", entry.getKey(), entry.getValue()));
                if (PushSettingModel.isOverShowMessageLimitByFromType(mContext, entry.getKey())) {
                    continue;
                }

                Object objVal = entry.getValue();
                // Scores are stored as decimal strings, and null counts as 0. Because maxValue
                // starts at 0, a type needs a score of at least 1 to be picked. Example: with
                // {a:"3", b:"5"} and b over quota, the result is "a".
                int intVal = objVal == null ? 0 : ((Integer.valueOf((String) objVal)).intValue());

                if (intVal > maxValue) {
                    maxKey = entry.getKey();
                    maxValue = intVal;
                }
            }
        }

        return maxKey;
    }

}
