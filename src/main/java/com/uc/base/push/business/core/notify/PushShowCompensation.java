/*
 * Keeps the list of message ids marked to be shown again and mirrors it in PushSettingModel
 * storage. ensure loads the list lazily on the first call of any public method. Each later change
 * updates memory and storage together, so later lookups read memory only.
 */
package com.uc.base.push.business.core.notify;

import android.content.Context;

import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.base.push.business.utils.PushUtils;
import com.uc.processmodel.utils.Logger;

import java.util.List;

public class PushShowCompensation {
    private List<String> mWillOpenMsgIds;

    /**
     * Only successful shows change state. When a heads-up should come later, the id is added once
     * and its data saved. Otherwise an id that was added before is removed from memory and from
     * both stores.
     */
    public void onPushShowStart(Context context, String msgId, String data, boolean isSuccess) {
        ensure(context);

        if (isSuccess) {
            if (PushUtils.shouldShowHeadsupLater(context)) {
                if (!mWillOpenMsgIds.contains(msgId)) {
                    mWillOpenMsgIds.add(msgId);
                    Logger.d("push_manager", " onPushShowStart mWillOpenMsgIds add msgId: " + msgId);
                    PushSettingModel.saveWillOpenMsgMaps(context, msgId, data, true);
                }
            } else {
                if (mWillOpenMsgIds.contains(msgId)) {
                    mWillOpenMsgIds.remove(msgId);
                    PushSettingModel.saveWillOpenMsgId(context, msgId, false);
                    PushSettingModel.saveWillOpenMsgMaps(context, msgId, data, false);
                }
            }

        }
    }

    /**
     * Clears an expired message from the list and from both stores; the flag is only logged. The
     * lookup uses the message's local compact id, so it finds only ids stored in that same form.
     */
    public void onPushMsgOverdue(Context context, PushMsg pushMsg, boolean iggnored) {
        ensure(context);

        String msgId = pushMsg.getLocalCompactMsgId();
        Logger.d("push_manager", msgId + " -- extra msg overdue: " + iggnored);
        if (mWillOpenMsgIds.contains(msgId)) {
            mWillOpenMsgIds.remove(msgId);
            PushSettingModel.saveWillOpenMsgId(context, msgId, false);
            PushSettingModel.saveWillOpenMsgMaps(context, msgId, "", false);
        }
    }

    public boolean isNeedShowExtra(Context context, String msgId) {
        return willReDisplay(context, msgId);
    }

    public boolean willReDisplay(Context context, String msgId) {
        ensure(context);
        return mWillOpenMsgIds.contains(msgId);
    }

    private void ensure(Context context) {
        if (mWillOpenMsgIds == null) {
            mWillOpenMsgIds = PushSettingModel.getWillOpenMsgIds(context);
        }
    }
}
