/*
 * Serializable value object for one push message, filled through public fields, with notification
 * options in a string map. It takes a local id from the first non-empty of three ids and derives a
 * notification id from it. That id is a hash-based default, or, when the notification limit
 * setting is positive, an id PushSettingModel returns for the local id or the next slot of a
 * rotating range. Both ids are worked out once per instance and cached behind private flags, which
 * are serialized with the object.
 */
package com.uc.base.push.business.model;

import android.content.Context;
import android.text.TextUtils;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.common.util.lang.NumberUtil;
import com.uc.common.util.text.StringUtil;

import java.io.Serializable;
import java.util.HashMap;

public class PushMsg implements Serializable{
    public String mBusinessName;
    public String mBusinessType;
    public String mOriginBody;
    
    public String mMsgId;
    public String mTbMsgId;
    public String mCmd;
    public int mCmdExpiredTime;
    public String mData;
    public String mStatsData;
    public String mPushMsgId;
    public int mDelayExecRange;
    public String mPushChannel;
    public HashMap<String, String> mServerInfo;
    public String mItemId;
    public int mPriority = 0;
    public boolean mIsDefaultIcon = false;
    
    public int mShowEvent;
    public HashMap<String, String> mNotificationData = new HashMap<String, String>();
    public boolean mWillRedisplay = false;
    private boolean mHasInitNtfID = false;
    public int mNotificationID;
    private boolean mHasInitDefaultNtfID = false;
    public int mDefaultNotificationID;
    public long mRecvTime;

    @Override
    public String toString() {
        return "PushMsg [mMsgId=" + mMsgId + ",mCmd=" + mCmd + ", mBusinessType=" + mBusinessType + ", mDelayExecRange="
                + mDelayExecRange + ", mRecvTime="
                + mRecvTime + ", mData=" + mData + ", mStatsData=" + mStatsData
                + ", mNotificationData="
                + mNotificationData + "]";
    }

    private static String TAG = PushBizConstDef.LOG_TAG_PUSH_SHOW;

    /**
     * Falls back from mPushMsgId to mMsgId to mItemId, taking the first non-empty one. If all
     * three are empty, the result is whatever mItemId holds.
     */
    public String getLocalCompactMsgId() {
        String notificationMsgId = TextUtils.isEmpty(mPushMsgId) ? mMsgId : mPushMsgId;
        notificationMsgId = TextUtils.isEmpty(notificationMsgId) ? mItemId : notificationMsgId;

        return notificationMsgId;
    }

    public int getNotificationID(Context context) {
        if (!mHasInitNtfID) {
            mNotificationID = getDefaultNotificationID();

            int ntfLimit = PushSettingModel.getInstance().getNotificationLimit(context);

            PushLog.d(TAG, "getNotificaitonId, ntfLimit=" + ntfLimit);

            // A limit of zero or less keeps the hash-based default. A positive limit reuses an id
            // PushSettingModel already has for this local id, or else takes a new slot.
            if (ntfLimit > 0) {
                String notificationId = PushSettingModel.getNotificationID(context, getLocalCompactMsgId());

                if (StringUtil.isNotEmpty(notificationId)) {
                    mNotificationID = NumberUtil.toInt(notificationId);
                } else {
                    int counter = PushSettingModel.getNotificationCount(context);
                    // Slots cycle from the base. With limit 5 and counter 7, the id is 7 % 5 +
                    // 1030 = 1032, and the saved counter becomes 8.
                    mNotificationID = counter % ntfLimit + PushBizConstDef.NFT_ID_NEWS_PUSH_BASE;
                    PushSettingModel.setNotificationCount(context, counter + 1);
                }
            }

            mHasInitNtfID = true;
        }

        PushLog.d(TAG, "getNotificaitonId, ntfID=" + mNotificationID);
        return mNotificationID;
    }

    public int getDefaultNotificationID() {
        if (!mHasInitDefaultNtfID) {
            String msgId = getLocalCompactMsgId();

            if (!TextUtils.isEmpty(msgId)) {
                mDefaultNotificationID = Math.abs(msgId.hashCode());
            } else {
                // Without any message id the receive time is used, and the cast keeps only its low
                // 32 bits.
                mDefaultNotificationID = (int) mRecvTime;
            }

            mHasInitDefaultNtfID = true;
        }

        return mDefaultNotificationID;
    }
    
    /**
     * Reads the same key as KEY_NOTIFICATION_FORCE. Only a value parsing to 1 counts as forced,
     * with 0 as the fallback.
     */
    public boolean isForceShow() {
        String forceShow = mNotificationData.get("forceShow");
        int isForceShow = NumberUtil.toInt(forceShow, 0);
        
        return isForceShow == 1;
    }
}
