/*
 * Runs in the resident process and turns incoming ProcessMessages into calls on the
 * NotifyMsgManager and parser of a UpsBizImpl, which it gets from the factory each time it needs
 * one. Construction registers five broadcast actions and a wakeup alarm for 30 minutes ahead. The
 * alarm is registered again each time a poll alarm is handled, so polling repeats. Business
 * messages are routed by id to push handling, click, delete and pervade actions; other messages
 * are system callbacks for broadcasts and alarms. Every message, handled or not, ends with
 * stopService().
 */
package com.uc.base.push.business;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.core.notify.NotifyMsgManager;
import com.uc.base.push.business.delegate.IUpsBizFactory;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.utils.SystemUtil;
import com.uc.common.util.os.ApplicationContext;
import com.uc.common.util.text.StringUtil;
import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.AbstractRemoteService;
import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessMessage;
import com.uc.processmodel.residentservices.ResidentAlarmService;

public class UpsBizService extends AbstractRemoteService {

    /**
     * Business message ids 410 to 413 select the branch in handleMessage; senders must use the
     * same values.
     */
    static final short ID_PUSH_MSG_HANDLE = 410;
    static final short ID_PUSH_MSG_PERVADE = 411;

    static final String KEY_MSG_ID = "msgId";
    static final String KEY_CHANNEL = "channel";

    static final String KEY_PUSH_MESSAGE = "push_msg";

    static final String KEY_PUSH_CONTENT = "push_content";
    static final String KEY_PUSH_USE_DEF_ICON = "push_use_defaut_icon";
    static final String KEY_PUSH_CARRIER = "push_carrier";

    static final String PERVADE_ACTION = "pervade_action";

    static final String PERVADE_ACTION_SHOW = "push_pervade_show";
    static final String PERVADE_ACTION_SETTING_TIME = "push_pervade_get_show_time";
    static final String PERVADE_ACTION_HAS_SHOWED = "push_pervade_has_showed";
    static final String PERVADE_ACTION_CLOSE = "push_pervade_close";
    static final String PERVADE_ACTION_CLICK = "push_pervade_click";

    static final String PERVADE_SCENE = "pervade_scene";

    private static final short ID_PUSH_MSG_DELETE = 412;
    static final short ID_PUSH_MSG_CLICK = 413;

    private static final String TAG = "ups-push_show";

    private static final String ACTION_POLL_MESSAGE = "com.uc.intent.action.msg.poll";

    private static final String KEY_SHOW_DELAY = "push_show_delay";

    /**
     * handleAlarm compares against this code; an alarm with any other code is treated as a
     * delayed-show wake.
     */
    private static final int ALARM_POLL_REQUEST_CODE = 10030;
    private static final int ALARM_TYPE_SET = 1;

    // Activate types passed to NotifyMsgManager.activateShow
    private static final int ACTIVATE_TYPE_POLL = 2;
    private static final int ACTIVATE_TYPE_SCREEN_ON = 3;
    private static final int ACTIVATE_TYPE_CHANGE_APP = 4;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. It is computed in int and then widened,
     * and it fits.
     */
    private static final long ALARM_NOTIFY_INTERVAL = 30 * 60 * 1000;

    private IUpsBizFactory mChannelBizFactory;

    public UpsBizService(AbstractProcess user, IUpsBizFactory channelBizFactory) {
        super(user);
        init(channelBizFactory);
    }

    public UpsBizService(AbstractProcess user, IUpsBizFactory channelBizFactory, int channelCategory) {
        super(user, channelCategory);
        init(channelBizFactory);
    }

    /**
     * The factory must be stored before the two register calls, because both read the process
     * descriptor from a UpsBizImpl that the factory creates.
     */
    private void init(IUpsBizFactory channelBizFactory) {
        mChannelBizFactory = channelBizFactory;
        registerBroadcast();
        registerAlarmForTryToShow();
    }

    /**
     * stopService() runs after every message, including ones with unknown ids that do nothing.
     */
    @Override
    public void handleMessage(ProcessMessage msg) {
        int type = msg.getType();
        if (type == ProcessMessage.MESSAGE_TYPE_BUSINESS) {
            switch (msg.getId()) {
                case ID_PUSH_MSG_PERVADE:
                    handlePushPervadeAction(msg);
                    break;
                case ID_PUSH_MSG_HANDLE:
                    onPushMsgHandle(msg);
                    break;
                case ID_PUSH_MSG_DELETE:
                    onPushMsgDelete(msg);
                    break;
                case ID_PUSH_MSG_CLICK:
                    onPushMsgClick(msg);
                    break;
                default:
                    break;
            }
        } else {
            handleSystemMessage(msg);
        }
        stopService();
    }

    private void onPushMsgHandle(ProcessMessage processMessage) {
        Bundle content = processMessage.getContent();
        String msgId = content.getString(KEY_MSG_ID);
        String msg = content.getString(KEY_PUSH_MESSAGE);
        String channelName = content.getString(KEY_CHANNEL);
        // Messages with an empty channel or body are dropped before any UpsBizImpl is created.
        if (StringUtil.isEmpty(channelName) || StringUtil.isEmpty(msg)) {
            return;
        }
        UpsBizImpl upsImpl = mChannelBizFactory.createChannelBizImpl();
        upsImpl.onMessage(getContext(), msgId, msg, channelName);
    }

    private void handleSystemMessage(ProcessMessage msg) {
        switch (msg.getId()) {
            case ProcessMessage.MESSAGE_ON_RECEIVED_BROADCAST:
                Intent intent = msg.getContent().getParcelable("intent");
                if (intent != null) {
                    handleBroadcast(intent);
                }
                break;
            // The braces give params and extras their own scope inside the switch.
            case ProcessMessage.MESSAGE_ON_ALARM_COME: {
                ResidentAlarmService.AlarmParams params =
                        (ResidentAlarmService.AlarmParams) msg.getContent().getSerializable("params");
                Bundle extras = msg.getContent().getBundle("extras");
                if (params != null) {
                    handleAlarm(params, extras);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Connectivity changes and the poll action both trigger a poll. Screen-on triggers showing
     * only when the keyguard is not restricting input. Otherwise the later USER_PRESENT broadcast
     * triggers it with the same activate type.
     */
    private void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        PushLog.v(TAG, "handlebroadcast:" + action);
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            handlePoll();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (!SystemUtil.isKeyguardRestrictedInputMode(ApplicationContext.get())) {
                activateShow(ACTIVATE_TYPE_SCREEN_ON);
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            activateShow(ACTIVATE_TYPE_SCREEN_ON);
        } else if ("com.uc.intent.action.app.change".equals(action)) {
            activateShow(ACTIVATE_TYPE_CHANGE_APP);
        } else if (ACTION_POLL_MESSAGE.equals(action)) {
            handlePoll();
        }
    }

    /**
     * After a poll alarm, the next one is registered 30 minutes ahead. Other alarms are not
     * re-registered here.
     */
    private void handleAlarm(ResidentAlarmService.AlarmParams params, Bundle extras) {
        if (params.requestCode == ALARM_POLL_REQUEST_CODE) {
            PushLog.v(TAG, "handle alrm poll");
            handlePoll();
            registerAlarmForTryToShow();
        } else {
            handleAlarmWake(extras);
        }
    }

    /**
     * Only extras with KEY_SHOW_DELAY set to true are acted on. A non-empty message is parsed and
     * shown at once instead of going through activateShow.
     */
    private void handleAlarmWake(Bundle extras) {
        if (extras != null && extras.getBoolean(KEY_SHOW_DELAY)) {
            PushLog.v(TAG, "handle alrm show delay msg");
            String message = extras.getString(KEY_PUSH_MESSAGE);
            if (StringUtil.isNotEmpty(message)) {
                UpsBizImpl upsImpl = mChannelBizFactory.createChannelBizImpl();
                PushMsg pushMsg = upsImpl.getPushMsgParser().parse(message);
                upsImpl.getNotifyMsgManager().showPushMsgImmediately(ApplicationContext.get(), pushMsg);
            }
        }
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("com.uc.intent.action.app.change");
        intentFilter.addAction(ACTION_POLL_MESSAGE);

        ProcessClient.getInstance().registerBroadcast(intentFilter,
                mChannelBizFactory.createChannelBizImpl().getProcessDescriptor(), getClass());
        PushLog.d(TAG, "registerBroadcast");
    }

    /**
     * The trigger time is now plus the interval. An alarm registered at time T ms fires at T +
     * 1,800,000 ms using RTC_WAKEUP.
     */
    private void registerAlarmForTryToShow() {
        ResidentAlarmService.AlarmParams params = new ResidentAlarmService.AlarmParams();
        params.requestCode = ALARM_POLL_REQUEST_CODE;
        params.method = AlarmManager.RTC_WAKEUP;
        params.type = ALARM_TYPE_SET;
        params.triggerTime = System.currentTimeMillis() + ALARM_NOTIFY_INTERVAL;
        ProcessClient.getInstance().registerAlarm(params,
                mChannelBizFactory.createChannelBizImpl().getProcessDescriptor(), getClass(), null);
    }

    private void handlePoll() {
        activateShow(ACTIVATE_TYPE_POLL);
    }

    /**
     * Creates a UpsBizImpl from the factory and asks its NotifyMsgManager to try showing, with a
     * type that says what triggered the call: 2 for poll, 3 for screen, 4 for app change.
     */
    private void activateShow(int activateType) {
        UpsBizImpl upsBizImpl = mChannelBizFactory.createChannelBizImpl();
        upsBizImpl.getNotifyMsgManager().activateShow(ApplicationContext.get(), activateType, null);
    }

    /**
     * Empty content is ignored, as is content the parser returns null for. A missing carrier
     * becomes -1, and the icon flag is true for any nonzero int.
     */
    private void onPushMsgClick(ProcessMessage msg) {
        Bundle bundle = msg.getContent();
        String content = bundle.getString(KEY_PUSH_CONTENT);
        if (StringUtil.isEmpty(content)) {
            return;
        }
        UpsBizImpl upsBizImpl = mChannelBizFactory.createChannelBizImpl();
        PushMsg pushMsg = upsBizImpl.getPushMsgParser().parse(content);
        if (pushMsg != null) {
            int carrier = bundle.getInt(KEY_PUSH_CARRIER, -1);
            boolean defaultIcon = bundle.getInt(KEY_PUSH_USE_DEF_ICON, 0) != 0;
            upsBizImpl.getNotifyMsgManager().onPushMsgClick(ApplicationContext.get(), pushMsg, carrier,
                    defaultIcon);
        }
    }

    /**
     * This method rejects only null content, so an empty string still goes to the parser; the null
     * check on the parse result decides whether the delete goes ahead.
     */
    private void onPushMsgDelete(ProcessMessage msg) {
        String content = msg.getContent().getString(KEY_PUSH_CONTENT);
        if (content == null) {
            return;
        }
        PushMsg pushMsg = mChannelBizFactory.createChannelBizImpl().getPushMsgParser().parse(content);
        if (pushMsg != null) {
            mChannelBizFactory.createChannelBizImpl().getNotifyMsgManager().onPushMsgDelete(
                    ApplicationContext.get(), pushMsg);
        }
    }

    /**
     * A null or empty bundle is ignored, and so is an action that matches none of the five
     * constants. Close and click reuse this same message, so for those actions the bundle must
     * also carry KEY_PUSH_CONTENT, plus the carrier and icon keys for click.
     */
    private void handlePushPervadeAction(ProcessMessage msg) {
        Bundle bundle = msg.getContent();
        if (bundle == null || bundle.isEmpty()) {
            return;
        }
        String action = bundle.getString(PERVADE_ACTION);
        NotifyMsgManager manager = mChannelBizFactory.createChannelBizImpl().getNotifyMsgManager();
        if (PERVADE_ACTION_SHOW.equals(action)) {
            String pervadeScene = bundle.getString(PERVADE_SCENE);
            manager.tryShowPushPervadeMsg(ApplicationContext.get(), pervadeScene);
        } else if (PERVADE_ACTION_SETTING_TIME.equals(action)) {
            manager.dispatchPushMessageShowTime(ApplicationContext.get());
        } else if (PERVADE_ACTION_HAS_SHOWED.equals(action)) {
            String content = bundle.getString(KEY_PUSH_CONTENT);
            if (StringUtil.isEmpty(content)) {
                return;
            }
            PushMsg pushMsg = mChannelBizFactory.createChannelBizImpl().getPushMsgParser().parse(content);
            if (pushMsg != null) {
                // Records the message's compact id as already shown before the system-show stat is
                // recorded for it.
                manager.savePastMsgId(ApplicationContext.get(), pushMsg.getLocalCompactMsgId());
                manager.statSystemShow(ApplicationContext.get(), pushMsg);
            }
        } else if (PERVADE_ACTION_CLOSE.equals(action)) {
            onPushMsgDelete(msg);
        } else if (PERVADE_ACTION_CLICK.equals(action)) {
            onPushMsgClick(msg);
        }
    }
}
