/*
 * Decides when stored push messages become system notifications or in-app panels, and keeps the
 * per-type score, quota and past-id records that drive that choice. Arriving messages are stored
 * and scored, then sent to handlePushMsg, which picks a time, arrive or scene show handler; those
 * handlers call back into performPushShow, performPushDelay or performPushMsgOverdue, and the
 * notification manager reports success through onShow. Other trigger events go through
 * activateShow and tryShow, which reload, filter and sort the pending list under its lock and stop
 * after the first counted show. The show count, the lazily loaded past ids and the per-type maps
 * are shared across all these paths.
 */
package com.uc.base.push.business.core.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.adapter.PushStat;
import com.uc.base.push.business.core.notification.AbstractNotificationStrategy;
import com.uc.base.push.business.core.notification.PushNotificationManager;
import com.uc.base.push.business.core.parser.PushMsgParserForDefault;
import com.uc.base.push.business.core.strategy.show.AbstractPushShowHandler;
import com.uc.base.push.business.core.strategy.show.ArriveShowHandler;
import com.uc.base.push.business.core.strategy.show.IPushShowCallback;
import com.uc.base.push.business.core.strategy.show.PervadeShowHandler;
import com.uc.base.push.business.core.strategy.show.SceneShowHandler;
import com.uc.base.push.business.core.strategy.show.TimeShowHandler;
import com.uc.base.push.business.delegate.IPushLimitStrategy;
import com.uc.base.push.business.model.PushBizConstDef;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.model.PushMsgModel;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.base.push.business.utils.PushMiscUtils;
import com.uc.base.push.business.utils.PushUtils;
import com.uc.common.util.lang.NumberUtil;
import com.uc.common.util.os.ApplicationContext;
import com.uc.common.util.text.StringUtil;
import com.uc.processmodel.ProcessDescriptor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 消息通知管理
 */
public class NotifyMsgManager implements IPushShowCallback, AbstractNotificationStrategy.INotificationCallback {

    /**
     * Polling is refused for hours 1 through 6 inclusive, so only hour 0 and hours 7 to 23 pass
     * checkAllowPollPeriod.
     */
    private static final int NOT_ALLOW_POLL_MIN_HOUR = 1; // 不请求chktime的时间段
    private static final int NOT_ALLOW_POLL_MAX_HOUR = 6; // 不请求chktime的时间段
    /**
     * Four hours in milliseconds, 14,400,000, between two trigger-event stats.
     */
    private static final long TIGGER_EVENT_STAT_INTERVAL = 4 * 60 * 60 * 1000; // tigger event统计的间隔

    private IPushLimitStrategy mPushLimitStrategyProxy;//用于控制推送是否进行显示
    private final PushMsgModel mPushMsgModel;
    private PushNotificationManager mPushNotificationManager;//用于通知栏处理
    private PushStat mPushStat;
    /**
     * Stays null until ensurePastMsgIdLoaded first reads it from settings; after that,
     * savePastMsgId keeps it in step with what is persisted.
     */
    private List<String> mPastMsgIds;  //所有校验过的msgid
    /**
     * Raised in showPushMsgSuccess; pollPushMsg stops its loop once this is positive, and tryShow
     * resets it to zero.
     */
    private int mShowCount = 0;// 连续弹的消息数
    /**
     * Also the lock for pollPushMsg and tryShowPushPervadeMsg, so the two never rebuild or walk
     * the list at the same time.
     */
    private final ArrayList<PushMsg> mPendingPushMsgs = new ArrayList<>();
    /**
     * Type value to quota, both kept as strings, persisted under the "push_from_type_quato" key.
     */
    HashMap<String, Object> mMsgFromTypeQuota;
    /**
     * Type value to accumulated score as a string, persisted under "push_from_type_score";
     * setScore assumes every value is a String that parses as an int.
     */
    HashMap<String, Object> mMsgFromTypeSource;
    private final PushShowCompensation mPushShowCompensation = new PushShowCompensation();
    private ProcessDescriptor mResidentProcessDescriptor;//消息延时展示的PD
    private boolean mPushPervadeHasShow; // 沉浸推送之前有没有弹

    /**
     * Registers this object as the notification manager's callback, so a null manager fails here,
     * and onShow receives that manager's success reports.
     */
    public NotifyMsgManager(PushMsgModel pushMsgModel, PushNotificationManager pushNotificationManager, IPushLimitStrategy pushLimitStrategy, PushStat pushStat, ProcessDescriptor residentPD) {
        mPushMsgModel = pushMsgModel;
        mPushLimitStrategyProxy = pushLimitStrategy;
        mPushNotificationManager = pushNotificationManager;
        mPushNotificationManager.setNotificationCallback(this);
        mPushStat = pushStat;
        mResidentProcessDescriptor = residentPD;
    }

    /**
     * Stores the message before anything else, so later polls can find it even if it is not shown
     * now. Quota and score are only recorded for messages not yet overdue, and the
     * arrive-triggered show is tried either way.
     */
    public void onPushMsgArrive(Context context, PushMsg pushMsg) {
        if (context == null || pushMsg == null) {
            return;
        }
        saveNotifyMessage(pushMsg);
        PushSettingModel.updateMsgState(context, pushMsg.mItemId, PushBizConstDef.MSG_STATE_ARRIVE);
        if(!checkMsgOverdue(pushMsg)) {
            setQuota(context, pushMsg);
            setScore(context, pushMsg, true);
            saveQuota(context);
            saveScore(context);
        }
        activateShow(context, PushBizConstDef.SHOW_ACTIVATE_BY_ARRIVE, pushMsg);
    }

    /**
     * Arrival goes straight to handlePushMsg and so skips the poll-interval gate in tryShow. Poll
     * events need both the retry interval and the allowed hours, and any other event goes to
     * tryShow directly.
     */
    public void activateShow(Context context, int event, Object data) {
        if (context == null) {
            return;
        }
        switch (event) {
            case PushBizConstDef.SHOW_ACTIVATE_BY_ARRIVE: // 消息到达
                if (!(data instanceof PushMsg))
                {
                    return;
                }
                // A new arrival starts its own run, so earlier counted shows do not stop it.
                mShowCount = 0;
                PushMsg msg = (PushMsg) data;
                PushLog.i("ups-push_show", String.format("arrive msg, msgid=%s, channel=%s", msg.getLocalCompactMsgId(), msg.mPushChannel));
                handlePushMsg(context, msg, event);
                break;
            case PushBizConstDef.SHOW_ACTIVATE_BY_POLL: // chktime
                if (checkRetryPollInterval()) {
                    if (checkAllowPollPeriod()) {
                        // The retry time is stored before trying, so a poll that shows nothing
                        // still waits a full retry interval before the next one.
                        PushSettingModel.saveLastRetryTime(context, System.currentTimeMillis());
                        tryShow(context, event);
                    }
                }
                break;
            default:
                tryShow(context, event);
                break;
        }
    }

    /**
     * The trigger-event stat is sent at most once per four-hour window. Non-arrival events also
     * reset the limit strategy's shown count before polling.
     */
    private void tryShow(Context context, int event) {
        PushLog.i("ups-push_show", "tryShow --- event: " + event);
        if (tiggerEventStateInterval(context)) {
            mPushStat.statTiggerEvent(event);
            PushSettingModel.saveLastTiggerEventStatTime(context, System.currentTimeMillis());
        }
        // When the time since the last show is shorter than the poll interval, nothing is loaded
        // and the stored last show time is left untouched.
        if (checkInterval(context)) {
            if (event != PushBizConstDef.SHOW_ACTIVATE_BY_ARRIVE) {
                mShowCount = 0;
                PushLog.i("ups-push_show", "try show -- reset show count: showCount:" + mShowCount);
                mPushLimitStrategyProxy.resetPushShownCount();
            }
            // Afterwards the last show time moves to now when something was counted, nothing was
            // pending, or the total limit is reached; if pending messages stayed unshown under the
            // limit, the old time is kept, so the next trigger can try again at once.
            pollPushMsg(context, event);
            // 有消息已展示 或者 无消息待排序 或者 消息已达到上限 时, 刷新展示时间
            if(mShowCount > 0 || mPendingPushMsgs.isEmpty() || PushSettingModel.getInstance().isOverShowMessageLimit(context)){
                mShowCount = 0;
                PushSettingModel.saveLastShowTime(context, System.currentTimeMillis());
                PushLog.i("ups-push_show", "try show -- after poll push msg reset show count: showCount:" + mShowCount);
            }
        } else {
            PushLog.i("ups-push_show", "tryShow --- checkInterval is false. return.");
        }
    }

    /**
     * Rebuilds the sorted pending list with the per-type quota check and walks it from the highest
     * score down.
     */
    private void pollPushMsg(Context context,int event) {
        synchronized (mPendingPushMsgs) {
            loadPendingMsgs(context, true);
            // A copy is passed because the asynchronous delete may still be running when the list
            // is cleared and rebuilt by a later call.
            mPushNotificationManager.deleteUnUsedIconAsync(context, (ArrayList<PushMsg>)mPendingPushMsgs.clone());
            if (mPendingPushMsgs.isEmpty()) {
                return;
            }
            // 此处如果已经有弹过或已弹成功1条消息，删去if进行后续pending消息遍历不设上限
            for (int i = 0; i < mPendingPushMsgs.size(); i++) {
                handlePushMsg(context, mPendingPushMsgs.get(i), event);
                // Only a show already counted through showPushMsgSuccess stops the loop; handlers
                // that delay or skip let the next message be tried.
                if (hasMsgShow()) {
                    PushLog.i("ups-push_show", "poll has msg show : showCount:" + mShowCount);
                    break;
                }
            }
        }
    }

    private void handlePushMsg(Context context, PushMsg pushMsg, int activateEvent) {
        if (context == null || pushMsg == null) {
            return;
        }
        // The message's show_occasion value, compared below with the activating event constant.
        int showOccasion = NumberUtil.toInt(pushMsg.mNotificationData.get("show_occasion"));
        // For an arrival event, messages whose occasion is the any value or above the arrive
        // constant are not shown now; their icon is only prepared so a later show is faster.
        PushLog.i("ups-push_show", "handlePushMsg, showOccasion = " + showOccasion + ", msgId = " + pushMsg.getLocalCompactMsgId() + ", channel = " + pushMsg.mPushChannel);
        // 到达触发时，除到达即展示和按时间展示的消息外，只预下载图标
        if (activateEvent == PushBizConstDef.SHOW_ACTIVATE_BY_ARRIVE
                && (showOccasion == PushBizConstDef.SHOW_ACTIVATE_BY_ANY || showOccasion > PushBizConstDef.SHOW_ACTIVATE_BY_ARRIVE)) {
            PushLog.i("ups-push_show", "if SHOW_ACTIVATE_BY_ARRIVE and showOccasion is 0 , don't show, event = " + activateEvent);
            preDownloadIconIfNeed(context, pushMsg);
            return;
        }
        // The limit strategy is asked before the past-id check, so limited messages are skipped
        // without touching compensation state.
        if (mPushLimitStrategyProxy.shouldLimitShowPush(context, pushMsg)) {
            PushLog.i("ups-push_show", "push limited by PushLimitStrategyProxy");
            return;
        }
        // Handler choice: time occasion gets the time handler, arrive occasion the arrive handler,
        // and the any value or an occasion equal to the current event the scene handler. Any other
        // occasion is reported as ignored with reason "5".
        if (!isMsgAlreadyShow(context, pushMsg.getLocalCompactMsgId())) {
            AbstractPushShowHandler pushShowHandler = null;
            if (showOccasion == PushBizConstDef.SHOW_ACTIVATE_BY_TIME) {
                // 按时间展示
                pushShowHandler = new TimeShowHandler(context, this);
            } else if (showOccasion == PushBizConstDef.SHOW_ACTIVATE_BY_ARRIVE) {
                // 到达即展示
                pushShowHandler = new ArriveShowHandler(context, this);
            } else if (showOccasion == PushBizConstDef.SHOW_ACTIVATE_BY_ANY || showOccasion == activateEvent) {
                // 与当前触发事件匹配
                pushShowHandler = new SceneShowHandler(context, this);
            }
            if (pushShowHandler != null) {
                // The chosen handler and later callbacks read the event from the message itself.
                pushMsg.mShowEvent = activateEvent;
                pushShowHandler.handleMsg(pushMsg);
            } else {
                mPushStat.statIgnoreMessage(pushMsg, "5");
            }
        }
    }

    /**
     * Prepares the notification ahead of time only when showing is enabled and under limits and
     * the message is still within its active window.
     */
    private void preDownloadIconIfNeed(Context context, PushMsg pushMsg) {
        if(isShowDisable(context,pushMsg)){
            // 主开关和单渠道通知是否开启
            return;
        }
        if(checkMsgOverdue(pushMsg)){
            // 已过期
            return;
        }
        PushLog.i("ups-push_show", "preDownloadIcon");
        mPushNotificationManager.preProcessNotification(context, pushMsg);
    }

    private boolean hasMsgShow() {
        return mShowCount > 0;
    }

    //过滤出本次所有合法待通知的push列表。合法的解释：没过期，未弹过，未达到单渠道上限
    private void loadPendingMsgs(Context context, boolean checkQuota) {
        // Past ids must be loaded before isMsgAlreadyShow runs for each stored message.
        ensurePastMsgIdLoaded(context);
        final List<PushMsg> notifyMsg = mPushMsgModel.getNotifyMsg();
        if (notifyMsg != null) {
            // If the model returns null, the previous pending list and score map are left as they
            // were.
            mPendingPushMsgs.clear();

            // The in-memory score map is emptied but not set to null, so setScore below does not
            // reload it from storage and rebuilds each type's total from the pending messages
            // alone. Example: two pending messages of type a with scores 3 and 4 leave "7" for a.
            if(mMsgFromTypeSource != null){
                mMsgFromTypeSource.clear();
            }
            for (PushMsg pushMsg : notifyMsg) {
                final String msgId = pushMsg.getLocalCompactMsgId();
                if (isMsgAlreadyShow(context, msgId)) {
                    continue;
                }

                // Overdue messages are marked past and reported as ignored here, so they never
                // reach a show handler.
                if (checkMsgOverdue(pushMsg)) {
                    performPushMsgOverdue(context, pushMsg);
                    continue;
                }
                final String pushFromType = getPushMsgItemFromType(pushMsg);
                // Messages of a type that has reached its quota are skipped only when checkQuota
                // is true; the panel path passes false.
                if (checkQuota && PushSettingModel.isOverShowMessageLimitByFromType(context, pushFromType)) { // 后台配置的单渠道推送频率达到上限
                    statOverQuotaForPushType(context, pushMsg);
                    continue;
                }

                setScore(context, pushMsg, true);
                // The redisplay flag is read now so increaseShowNum can later leave redisplays out
                // of the total show count.
                pushMsg.mWillRedisplay = willReDisplay(context, msgId);
                mPendingPushMsgs.add(pushMsg);
            }
            // 将单渠道累计的score，保存到数据库中
            saveScore(context);
            // 按优先级排序
            Collections.sort(mPendingPushMsgs, new Comparator<PushMsg>() {
                @Override
                public int compare(PushMsg lhs, PushMsg rhs) {
                    // Higher score sorts first; equal scores put the latest receive time first.
                    // Example: scores 5 and 3 give 5 then 3; equal scores with receive times 2000
                    // and 1000 give 2000 then 1000.
                    int lhsScore = getPushMsgItemScore(lhs);
                    int rhsScore = getPushMsgItemScore(rhs);
                    if(lhsScore == rhsScore){
                        // 优先级一样，按消息接收时间从最近到最远排
                        return lhs.mRecvTime < rhs.mRecvTime ? 1 : (lhs.mRecvTime == rhs.mRecvTime ? 0 : -1);
                    }
                    // 优先级不一样，按优先级从高到低排
                    return lhsScore < rhsScore ? 1 : -1;
                }
            });
        }

    }

    /**
     * Reports an over-quota message as ignored with reason "9" once per message id, using the
     * saved ignore set to skip repeats.
     */
    private void statOverQuotaForPushType(Context context, PushMsg pushMsg) {
        // 展示埋点
        String msgId = pushMsg.getLocalCompactMsgId();
        if(!PushSettingModel.hasIgnoreMsg(context, msgId)){
            mPushStat.statIgnoreMessage(pushMsg, "9");
            PushSettingModel.saveIgnoreMsg(context, msgId);
        }
    }

    /**
     * Nothing is written until the score map has been created by setScore.
     */
    private void saveScore(Context context) {
        if(mMsgFromTypeSource != null){
            PushSettingModel.saveHashmap(context, "push_from_type_score", mMsgFromTypeSource);
        }
    }

    /**
     * Nothing is written until setQuota has created the quota map.
     */
    private void saveQuota(Context context) {
        if(mMsgFromTypeQuota != null){
            PushSettingModel.saveHashmap(context, "push_from_type_quato", mMsgFromTypeQuota);
        }
    }

    /**
     * 更新单渠道累计分数
     * @param context
     * @param pushMsg
     * @param notify true 累加消息分数，false 扣减消息分数
     */
    private void setScore(Context context, PushMsg pushMsg, boolean notify) {
        // 累计单渠道推送频率分数，
        String pushFromType = getPushMsgItemFromType(pushMsg);
        if(StringUtil.isEmpty(pushFromType)){// 未指定单渠道
            return;
        }
        // The map is read from settings once; after that the in-memory copy is used and written
        // back by saveScore.
        if(mMsgFromTypeSource == null){
            mMsgFromTypeSource = PushSettingModel.getHashMap(context, "push_from_type_score");
        }
        if(mMsgFromTypeSource == null) {
            mMsgFromTypeSource = new HashMap<>();
        }
        int score = getPushMsgItemScore(pushMsg);

        Object scoreObject = mMsgFromTypeSource.get(pushFromType);
        // A type with no entry starts from zero. Example: stored "10" and a message score 3 give
        // "13" when notify is true and "7" when it is false.
        int sourceScore = (scoreObject == null) ? 0 : Integer.valueOf((String) scoreObject);
        if(notify){
            score = sourceScore + score;
        } else {
            score = sourceScore - score;
        }
        mMsgFromTypeSource.put(pushFromType, String.valueOf(score));
        PushLog.i("ups-push_show", String.format("setScore pushFromType:%s, score:%s", pushFromType, score));
    }

    /**
     * Records the message's quota, default 0 when missing or unparsable, under its type, replacing
     * any earlier value for that type.
     */
    private void setQuota(Context context, PushMsg pushMsg) {
        String pushFromType = getPushMsgItemFromType(pushMsg);
        if(StringUtil.isEmpty(pushFromType)){
            return;
        }
        // Reloaded from settings on every call, so entries saved by other writers are kept before
        // this type's value is replaced.
        mMsgFromTypeQuota = PushSettingModel.getHashMap(context, "push_from_type_quato");
        if (mMsgFromTypeQuota == null) {
            mMsgFromTypeQuota = new HashMap<>();
        }
        int quota = NumberUtil.toInt(pushMsg.mNotificationData.get("quota"), 0);
        mMsgFromTypeQuota.put(pushFromType, String.valueOf(quota));
        PushLog.i("ups-push_show", String.format("pushFromType:%s,quota:%s", pushFromType, quota));
    }

    /**
     * The notification data's "type" value; a null or empty value means the message has no
     * per-type score or quota.
     */
    private String getPushMsgItemFromType(PushMsg pushMsg) {
        return pushMsg.mNotificationData.get("type");
    }

    /**
     * The "score" value, defaulting to 0 when missing or unparsable, used for sorting and for
     * per-type totals.
     */
    private int getPushMsgItemScore(PushMsg pushMsg) {
        return NumberUtil.toInt(pushMsg.mNotificationData.get("score"), 0);
    }

    /**
     * Marks the message overdue and then reports it as ignored if showing would otherwise have
     * been allowed.
     */
    @Override
    public void performPushMsgOverdue(Context context, PushMsg pushMsg) {
        doPushMsgOverdue(context, pushMsg);
        statOverDueIngoreIfNeed(context, pushMsg);
    }

    /**
     * Marking the id as past keeps the message out of later pending lists, and false tells
     * compensation the user did not act on it.
     */
    private void doPushMsgOverdue(Context context, PushMsg pushMsg) {
        // The id is saved as past before the state update, so a reload that happens meanwhile
        // already skips it.
        PushLog.i("ups-push_show", "performPushMsgOverdue --- msgId: "+ pushMsg.getLocalCompactMsgId());
        savePastMsgId(context, pushMsg.getLocalCompactMsgId());
        PushSettingModel.updateMsgState(context, pushMsg.mItemId, PushBizConstDef.MSG_STATE_OVERDUE);
        if(mPushShowCompensation != null) {
            mPushShowCompensation.onPushMsgOverdue(context,pushMsg, false);
        }
    }

    /**
     * Reports reason "1" once per message id, and only when the main switches are on and neither
     * limit is reached.
     */
    private void statOverDueIngoreIfNeed(Context context, PushMsg pushMsg) {
        if(isShowDisable(context, pushMsg)){
            return;
        }
        String msgId = pushMsg.getLocalCompactMsgId();
        if(!PushSettingModel.hasIgnoreMsg(context, msgId)){
            mPushStat.statIgnoreMessage(pushMsg, "1");
            PushSettingModel.saveIgnoreMsg(context, msgId);
        }
    }

    /**
     * Returns true when the app or system notification switch is off, the total show limit is
     * reached, or the message's type has reached its quota.
     */
    private boolean isShowDisable(Context context, PushMsg pushMsg) {
        if (!(PushSettingModel.getInstance().isSystemNotificationEnabled(context)
                && PushUtils.isSystemPushEnable(context))) {
            // 主开关未开启
            return true;
        }
        if(PushSettingModel.getInstance().isOverShowMessageLimit(context)){
            // 推送总次数达到上限
            return true;
        }
        String pushFromType = getPushMsgItemFromType(pushMsg);
        if(PushSettingModel.isOverShowMessageLimitByFromType(context, pushFromType)){
            //单渠道推送频率达到上限
            return true;
        }
        return false;
    }

    /**
     * Compensation is told the show is starting with the message's notification id before the
     * notification manager builds it.
     */
    @Override
    public void performPushShow(Context context, PushMsg pushMsg) {
        PushLog.i("ups-push_show", "performPushShow --- msgId: "+ pushMsg.getLocalCompactMsgId());
        if(mPushShowCompensation != null) {
            mPushShowCompensation.onPushShowStart(context, pushMsg.getLocalCompactMsgId(), String.valueOf(pushMsg.getNotificationID(context)), true);
        }
        mPushNotificationManager.processNotification(context, pushMsg);
    }

    @Override
    public void performPushDelay(Context context, PushMsg pushMsg, long delayTime) {
        PushLog.i("ups-push_show", "performPushDelay --- msgId: "+ pushMsg.getLocalCompactMsgId() + ", delayMillis: " + delayTime);
        Bundle bundle = new Bundle();
        bundle.putBoolean("push_show_delay", true);
        String pushMsgJson = PushMsgParserForDefault.convertPushMsgToJson(pushMsg);
        bundle.putString("push_msg", pushMsgJson);
        int notificationId = pushMsg.getDefaultNotificationID();
        // The alarm's request code is the id's low 15 bits, a non-negative short, e.g. 70000 becomes
        // 4464. The bundle carries the delay flag and the message as JSON.
        PushMiscUtils.scheduleAlarm(mResidentProcessDescriptor, (short) (notificationId & Short.MAX_VALUE), delayTime, bundle);
        // The notification is prepared now, so that when the alarm fires in the resident process
        // its resources are ready.
        mPushNotificationManager.preProcessNotification(context, pushMsg);
    }

    /**
     * Adds the id to memory and settings only if it is not already there, so repeated calls
     * persist it once.
     */
    public void savePastMsgId(Context context, String msgId) {
        if (context == null) {
            return;
        }
        ensurePastMsgIdLoaded(context);
        if (!mPastMsgIds.contains(msgId)) {
            mPastMsgIds.add(msgId);
            PushSettingModel.savePastMsg(context, msgId);
        }
    }

    /**
     * Loads the past ids once; later calls reuse the in-memory list.
     */
    private void ensurePastMsgIdLoaded(Context context) {
        if (mPastMsgIds == null) {
            mPastMsgIds = PushSettingModel.getPastMsgIds(context);
        }
    }

    /**
     * A message that fails to convert to JSON is not stored and so never appears in later pending
     * lists.
     */
    private void saveNotifyMessage(PushMsg pushMsg) {
        String msgJson = PushMsgParserForDefault.convertPushMsgToJson(pushMsg);
        if (msgJson != null) {
            mPushMsgModel.saveNotifyMsg(msgJson);
        }
    }

    /**
     * A null context or empty id counts as already shown, so such messages are skipped. A past id
     * counts as not shown when compensation asks for an extra display.
     */
    public boolean isMsgAlreadyShow(Context context, String localMsgId) {
        if (context == null || StringUtil.isEmpty(localMsgId)) {
            return true;
        }
        ensurePastMsgIdLoaded(context);
        boolean alreadyShow = mPastMsgIds.contains(localMsgId);
        if (alreadyShow) {
            boolean needRedisplay = mPushShowCompensation.isNeedShowExtra(context, localMsgId);
            alreadyShow = !needRedisplay;
            if(needRedisplay){
                PushLog.i("ups-push_show", localMsgId +" will redisplay.");
            }
        }
        return alreadyShow;
    }

    /**
     * Called from onShow once the notification is up; it raises the count that ends pollPushMsg's
     * loop and records the id so the message is not picked again.
     */
    public void showPushMsgSuccess(Context context, PushMsg pushMsg) {
        mShowCount ++;
        savePastMsgId(context, pushMsg.getLocalCompactMsgId());
        mPushLimitStrategyProxy.increasePushShownCount(1);
        PushSettingModel.updateMsgState(context, pushMsg.mItemId, PushBizConstDef.MSG_STATE_SHOW);
    }

    // 点击后的消息不再需要补偿展示
    public void onPushMsgClick(Context context, PushMsg msg, int msgType, boolean needClearNotification) {
        PushLog.w("pushbiz", "onPushMsgClickOrDelete --- msgid: " + msg.getLocalCompactMsgId() + ", click: " + " true");
        if(mPushShowCompensation != null) {
            // Passes true, unlike the overdue path, so compensation treats the message as acted
            // on.
            mPushShowCompensation.onPushMsgOverdue(context,msg, true);
        }
        PushSettingModel.updateMsgState(context, msg.mItemId, PushBizConstDef.MSG_STATE_CLICK);
        mPushStat.statClickPush(context, msg, needClearNotification, msgType);
    }

    /**
     * Same compensation and state handling as a click, with the delete state and the delete stat
     * instead.
     */
    public void onPushMsgDelete(Context context, PushMsg msg){
        PushLog.w("pushbiz", "onPushMsgClickOrDelete --- msgid: " + msg.getLocalCompactMsgId() + ", delete: " + " true");
        if(mPushShowCompensation != null) {
            mPushShowCompensation.onPushMsgOverdue(context, msg, true);
        }
        PushSettingModel.updateMsgState(context, msg.mItemId, PushBizConstDef.MSG_STATE_DELETE);
        mPushStat.statDelPush(context, msg);
    }

    public void showPushMsgImmediately(Context context, PushMsg pushMsg) {
        if (context == null || pushMsg == null) {
            return;
        }
        // The alarm event is not subject to the arrival-only rule. It still passes the poll
        // interval and the limit checks in handlePushMsg, and scene messages show only with
        // show_occasion 0 or 5.
        pushMsg.mShowEvent = PushBizConstDef.SHOW_ACTIVATE_BY_ALARM;
        String msgId = pushMsg.getLocalCompactMsgId();
        PushLog.i("ups-push_show", "showPushMsgImmediately, msgid="+msgId);
        // Checked before the poll interval, so a message already shown stops here even when the
        // interval has passed.
        if (isMsgAlreadyShow(context, msgId)) {
            PushLog.i("ups-push_show", "showPushMsgImmediately, isMsgAlreadyShow， msgid="+msgId);
            return;
        }
        if (checkInterval(context)) {  //统一过滤
            handlePushMsg(context, pushMsg, PushBizConstDef.SHOW_ACTIVATE_BY_ALARM);
        }

    }

    //判断消息是否已过期，未指定结束时间时默认有效期为4小时
    private boolean checkMsgOverdue(PushMsg msg){
        // With no show_time the receive time is the start. With no show_end_time the message lasts
        // MSG_ACTIVE_TIME (4 hours) from the start. Example: received at 10:00 with neither set, it
        // is overdue after 14:00.
        long indate = PushUtils.getPushTime(msg.mNotificationData.get("show_end_time"));
        long startTime = PushUtils.getPushTime(msg.mNotificationData.get("show_time"));
        if(startTime == PushBizConstDef.INVALID_VALUE){
            startTime = msg.mRecvTime;
        }
        if (indate == PushBizConstDef.INVALID_VALUE) {
            indate = startTime + PushBizConstDef.MSG_ACTIVE_TIME;
        }
        // A message whose end time equals the current time is not yet overdue; only a strictly
        // earlier end counts.
        if (indate < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to compensation; the result is stored on the message in loadPendingMsgs.
     */
    private boolean willReDisplay(Context context, String msgId) {
        if(mPushShowCompensation != null) {
            return mPushShowCompensation.willReDisplay(context, msgId);
        }
        return false;
    }

    /**
     * The interval setting is in minutes. Example: 30 minutes needs at least 1,800,000 ms since
     * the last show. Math.abs means a stored time in the future is also judged by its distance
     * from now.
     */
    private boolean checkInterval(Context context) {
        long lastShowTime = PushSettingModel.getLastShowTime(context);
        long pollInterval = PushSettingModel.getInstance().getPollMsgInterval(context);
        long now = System.currentTimeMillis();
        long diff = Math.abs(now - lastShowTime);
        if (diff >= pollInterval * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Runs after the notification manager reports success: broadcast, stat, last show time,
     * success bookkeeping, then the show count and the type score.
     */
    @Override
    public void onShow(Context context, PushMsg pushMsg) {

        // 发送广播
        dispatchNotifyPushMessageShow(context, pushMsg);
        // 处理展示统计
        mPushStat.statSystemShow(context, pushMsg);
        // 显示通知，保存上次展示时间
        PushSettingModel.saveLastShowTime(context, System.currentTimeMillis());
        showPushMsgSuccess(context, pushMsg);
        increaseShowNum(context, pushMsg);
        // Subtracts the shown message's score from its type total and persists it, reversing what
        // was added on arrival and load.
        setScore(context, pushMsg, false);
        saveScore(context);
        PushLog.i("ups-push_show", "onShow Success");
    }

    /**
     * Sends an in-app broadcast limited to this app's package; any failure is only printed, so the
     * show bookkeeping in onShow still runs.
     */
    protected void dispatchNotifyPushMessageShow(Context context, PushMsg msg) {
        try {
            Intent intent = new Intent("com.uc.intent.action.msg.show");
            intent.putExtra("notify_push", true);
            intent.putExtra("notify_push_show", true);
            intent.putExtra("notify_push_pervade", false);
            String pushMsgJson = PushMsgParserForDefault.convertPushMsgToJson(msg);
            intent.putExtra("body", pushMsgJson);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redisplayed and force-shown messages are left out of the total that isOverShowMessageLimit
     * checks.
     */
    protected void increaseShowNum(Context context, PushMsg pushMsg) {
        if(!pushMsg.mWillRedisplay && !pushMsg.isForceShow()) {// 重复展示的消息以及强制展示的消息不计算在内
            PushSettingModel.increaseMessageShowCount(context);
        }
        PushLog.i("ups-push_show", " increaseShowNum. redisplay=" + pushMsg.mWillRedisplay);
    }

    /**
     * Reads the last retry time with the application context. The retry interval is in minutes;
     * example: 10 minutes needs 600,000 ms.
     */
    private boolean checkRetryPollInterval() {
        Context context = ApplicationContext.get();
        long lastShowTime = PushSettingModel.getLastRetryTime(context);
        long pollInterval = PushSettingModel.getInstance().getCheckRetryInterval(context) * 60 * 1000;
        long now = System.currentTimeMillis();
        long diff = Math.abs(now - lastShowTime);
        if (diff >= pollInterval) {
            return true;
        }
        return false;
    }

    private boolean checkAllowPollPeriod() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        PushLog.i("ups-push_show", "checkPeriod, hour=" + hour);
        // Example: at 05:30 the hour is 5, inside 1 to 6, so polling is refused; at 07:00 the hour
        // is 7 and it is allowed.
        if (hour < NOT_ALLOW_POLL_MIN_HOUR || hour > NOT_ALLOW_POLL_MAX_HOUR) {
            return true;
        }
        return false;
    }

    /**
     * Shows at most one in-app panel for the given scene type, picking the first pending message
     * whose occasion is the any value.
     */
    public void tryShowPushPervadeMsg(Context context, final String sceenType) {
        synchronized (mPendingPushMsgs) {
            // Loaded without the per-type quota check, so messages held back for the notification
            // bar can still reach the panel.
            loadPendingMsgs(context, false);
            PushLog.d("ups-push_show", "tryShowPushPervadeMsgPanel --- size = " + mPendingPushMsgs.size());
            if (mPendingPushMsgs.isEmpty()) {
                return;
            }
            // Set by the show callback below, so after one panel show the rest of the loop only
            // skips messages.
            mPushPervadeHasShow = false;
            // 只展示第一条符合条件的消息
            for (int i = 0; i < mPendingPushMsgs.size(); i++) {
                PushMsg msg = mPendingPushMsgs.get(i);
                int showOccasion = NumberUtil.toInt(msg.mNotificationData.get("show_occasion"));
                if(showOccasion != PushBizConstDef.SHOW_ACTIVATE_BY_ANY) {
                    continue;
                }
                if(isMsgAlreadyShow(context, msg.getLocalCompactMsgId())){
                    continue;
                }
                if(mPushPervadeHasShow){
                    continue;
                }
                msg.mShowEvent = PushBizConstDef.SHOW_ACTIVATE_BY_PERVADE;
                // This callback stays separate from this object: overdue messages are marked past
                // without an ignore stat, and panel shows do not count as notification shows.
                PervadeShowHandler pushShowHandler = new PervadeShowHandler(context, new IPushShowCallback() {
                    @Override
                    public void performPushMsgOverdue(Context context, PushMsg pushMsg) {
                        doPushMsgOverdue(context,pushMsg);
                    }

                    @Override
                    public void performPushShow(Context context, PushMsg pushMsg) {
                        // Set before the broadcast, so later messages in the loop are skipped
                        // whether or not the broadcast succeeds.
                        mPushPervadeHasShow = true;
                        showPushPervadePanel(context, pushMsg, sceenType);
                    }

                    // A delay request from the panel handler is ignored, so no alarm is scheduled
                    // for panel messages.
                    @Override
                    public void performPushDelay(Context context, PushMsg pushMsg, long delayTime) {

                    }
                });
                pushShowHandler.handleMsg(msg);
            }
        }
    }

    /**
     * Broadcasts the message as JSON with the panel flag and scene type to this app's package
     * only; failures are only printed.
     */
    private void showPushPervadePanel(Context context, PushMsg msg, String sceenType) {
        try {
            Intent intent = new Intent("com.UCMobile.taobao.push");
            intent.putExtra("notify_push", true);
            intent.putExtra("notify_push_show", true);
            intent.putExtra("notify_push_pervade", true);
            intent.putExtra("notify_push_pervade_scene", sceenType);
            String pushMsgJson = PushMsgParserForDefault.convertPushMsgToJson(msg);
            intent.putExtra("body", pushMsgJson);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the system show stat without any of the bookkeeping onShow does.
     */
    public void statSystemShow(Context context, PushMsg msg) {
        mPushStat.statSystemShow(context, msg);
    }

    /**
     * Broadcasts only the stored last show time, with no message body, to this app's package.
     */
    public void dispatchPushMessageShowTime(Context context) {
        try {
            Intent intent = new Intent("com.UCMobile.taobao.push");
            intent.putExtra("notify_push", true);
            intent.putExtra("notify_push_show", true);
            long lastShowTime = PushSettingModel.getLastShowTime(context);
            intent.putExtra("notify_push_last_show_time", lastShowTime);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when four hours or more have passed since the last trigger-event stat; Math.abs also
     * treats a stored time in the future by its distance.
     */
    private boolean tiggerEventStateInterval(Context context){
        long lastShowTime = PushSettingModel.getLastTiggerEventStatTime(context);
        long pollInterval = TIGGER_EVENT_STAT_INTERVAL;
        long now = System.currentTimeMillis();
        long diff = Math.abs(now - lastShowTime);
        if (diff >= pollInterval) {
            return true;
        }
        return false;
    }
}
