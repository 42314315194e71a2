/*
 * Runs alarms for business services in other processes. A system MESSAGE_REGISTER_ALARM carrying
 * AlarmParams sets an AlarmManager alarm whose PendingIntent broadcasts back into this process,
 * and MESSAGE_UNREGISTER_ALARM cancels it. Each alarm is keyed by a request code that combines the
 * sender's descriptor id with the caller's requestCode; that code names the PendingIntent and
 * indexes mWorkingAlarm, which holds the message that registered it. When the broadcast arrives,
 * AlarmProxyReceiver looks up the message and sends MESSAGE_ON_ALARM_COME back to the sender,
 * filtered to the registering service. Register messages are cached through the base class, and
 * recovery replays the cached ones through the process.
 */
package com.uc.processmodel.residentservices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessMessage;
import com.uc.processmodel.utils.Logger;
import com.uc.processmodel.utils.Statistician;
import com.uc.processmodel.utils.Utils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 定时器代理服务。
 * <p> 通过在本进程挂一个定时器来被唤醒， 将需要定时触发的消息发给业务service
 * 
 */
public class ResidentAlarmService extends ResidentService {

    private static final String TAG = "process_alarm";
    private static final String KEY_REQ_CODE = "req_code";
    private static final String KEY_TOKEN = "token";
    private static final String ACTION_ALARM = "resident.service.alarm";
    /**
     * A new random value for each instance. It rides in every PendingIntent, and onReceive ignores
     * any broadcast whose token differs, such as one set up by an earlier instance.
     */
    private final String mAlarmToken = UUID.randomUUID().toString();
    /**
     * Created together with mWorkingAlarm on the first registration; until then doUnregisterAlarm
     * returns early.
     */
    private AlarmProxyReceiver mReceiver;
    /**
     * Maps the combined request code to the message that registered it. Only doUnregisterAlarm
     * removes an entry, so an entry stays after its alarm fires.
     */
    private SparseArray<ProcessMessage> mWorkingAlarm;

    /**
     * Content keys: params holds AlarmParams, and extras holds an optional Bundle that is copied
     * into the alarm-come message.
     */
    public static final String BUNDLE_KEY_PARAMS = "params";
    public static final String BUNDLE_KEY_EXTRAS = "extras";

    @Override
    void recovery() {
        // The cached values are strings, which Utils.stringToBundle turns back into Bundles.
        Map<String, ?> allRegisteredMessage = getAllMessage();
        Iterator<?> it = allRegisteredMessage.entrySet().iterator();
        Logger.d(TAG, String.format(Locale.ENGLISH, 
                    "创建不间断闹钟服务，从持久层取出%d条缓存的注册消息", allRegisteredMessage.size()));
        while (it.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>)it.next();
            Object value = entry.getValue();
            try {
                Bundle bundle = Utils.stringToBundle((String) value);
                ProcessMessage msg = ProcessMessage.fromBundle(bundle);
                // Only registrations are replayed, and they go through the process's handleMessage
                // rather than straight into doRegisterAlarm.
                if (msg.getId() == ProcessMessage.MESSAGE_REGISTER_ALARM) {
                    mProcess.handleMessage(msg);
                }
            } catch (RuntimeException re) {
                re.printStackTrace();
                removeAllMessage();
                break;
            }
        }
    }

    public ResidentAlarmService(AbstractProcess process, boolean useCache) {
        super(process, useCache);
    }

    @Override
    public void handleMessage(ProcessMessage msg) {
        // Business messages are ignored, because only system messages carry alarm commands.
        if (msg.getType() != ProcessMessage.MESSAGE_TYPE_SYSTEM)
            return;

        // The base class sees every system message before the alarm dispatch below.
        super.handleMessage(msg);

        switch (msg.getId()) {
            case ProcessMessage.MESSAGE_REGISTER_ALARM:
                doRegisterAlarm(msg);
                break;
            case ProcessMessage.MESSAGE_UNREGISTER_ALARM:
                doUnregisterAlarm(msg);
                break;
            default:
                break;
        }
    }

    @Override
    protected ProcessMessage mergeMessage(ProcessMessage cachedMsg, ProcessMessage cachingMsg) {
        // The incoming message decides the result: an unregister gives null, a newer register
        // replaces the cached one, and any other message keeps what is cached.
        switch (cachingMsg.getId()) {
            case ProcessMessage.MESSAGE_UNREGISTER_ALARM:
                return null;
            case ProcessMessage.MESSAGE_REGISTER_ALARM:
                return cachingMsg;
            default:
                return cachedMsg;
        }
    }

    @Override
    protected boolean needCache(ProcessMessage msg) {
        // Only registrations are cached, which is what recovery expects to find.
        return msg.getId() == ProcessMessage.MESSAGE_REGISTER_ALARM;
    }

    @Override
    protected String getCacheKey(ProcessMessage msg) {
        String keyByMsg = getKeyByMessage(msg);
        AlarmParams alarmParams = (AlarmParams) msg.getContent().getSerializable(BUNDLE_KEY_PARAMS);
        // Example: process class P, service class S and requestCode 7 give the key "P$S7". The key
        // uses the short requestCode, not the combined alarm code, and is null when the sender,
        // the service class or the params are missing.
        return keyByMsg != null && alarmParams != null ? keyByMsg + alarmParams.requestCode : null;
    }

    private String getKeyByMessage(ProcessMessage msg) {
        String processClzName = msg.getFrom() == null ? null : msg.getFrom().getProcessClzName();// 业务所在的进程
        String serviceClzName = msg.getFromBusinessService() == null ? null : msg.getFromBusinessService().getName();// 业务使用的service
        return serviceClzName != null && processClzName != null ? processClzName + "$" + serviceClzName : null;
    }

    private int getAlarmRequestCode(ProcessMessage msg) {
        int code = -1;
        AlarmParams params = (AlarmParams) msg.getContent().getSerializable(BUNDLE_KEY_PARAMS);
        if (params != null && msg.getFrom() != null) {
            // Example: sender id 3 and requestCode 7 give (3 << 16) | 7 = 196615. The code stays
            // -1 when params or sender are missing, and a negative requestCode also makes it
            // negative; both callers treat a negative code as failure.
            code = ((msg.getFrom().getId() << 16) | params.requestCode);
        }
        return code;
    }

    private PendingIntent createPendingIntent(int reqCode) {
        Intent intent = new Intent(ACTION_ALARM);
        // The intent is limited to this package, and the request code and token travel as extras
        // for onReceive.
        intent.setPackage(getContext().getPackageName());
        intent.putExtra(KEY_REQ_CODE, reqCode);
        intent.putExtra(KEY_TOKEN, mAlarmToken);
        // Using reqCode as the PendingIntent request code gives each alarm its own PendingIntent,
        // and the same code rebuilds a matching one that cancel can find. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing match.
        return PendingIntent.getBroadcast(getContext(), reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void doRegisterAlarm(ProcessMessage msg) {
        if (msg.getId() != ProcessMessage.MESSAGE_REGISTER_ALARM)
            return;
        if (msg.getFrom() == null)
            return;

        // The receiver and the working map are set up on the first registration and kept for the
        // life of this instance.
        if (mReceiver == null) {
            mReceiver = new AlarmProxyReceiver();
            mWorkingAlarm = new SparseArray<ProcessMessage>();
            IntentFilter filter = new IntentFilter(ACTION_ALARM);
            getContext().registerReceiver(mReceiver, filter);
        }
        
        AlarmParams alarmParams = (AlarmParams) msg.getContent().getSerializable(BUNDLE_KEY_PARAMS);

        if (alarmParams == null) {
            Logger.e(TAG, "Alarm param is null, register alarm failed");
            return;
        }

        long triggerTime = alarmParams.triggerTime;
        final int requestCode = getAlarmRequestCode(msg);
        if (requestCode < 0) {
            Logger.e(TAG, "fail to generate alarm request code, " + requestCode);
            return;
        }

        PendingIntent pendingIntent = createPendingIntent(requestCode);

        Logger.d(TAG, "Do register alarm: " + alarmParams.toString());
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Logger.e(TAG, "Can't get AlarmManger, alarm register failed");
            return;
        }
        
        // Cancelling first clears any alarm already set under the same code, so registering again
        // replaces that alarm instead of adding a second one.
        alarmManager.cancel(pendingIntent);

        try {
            // Each method maps to the AlarmManager call of the same name. On SDK levels that lack
            // the call, the branch falls back to set with triggerTime, so for METHOD_SET_WINDOW
            // the windowStart and windowLength values are not used there.
            switch (alarmParams.method) {
            case AlarmParams.METHOD_SET:
                alarmManager.set(alarmParams.type, alarmParams.triggerTime, pendingIntent);
                break;
            case AlarmParams.METHOD_SET_IDLE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setAndAllowWhileIdle(alarmParams.type, alarmParams.triggerTime, pendingIntent);
                } else {
                    alarmManager.set(alarmParams.type, alarmParams.triggerTime, pendingIntent);
                }
                break;
            case AlarmParams.METHOD_SET_REPEAT:
                alarmManager.setRepeating(alarmParams.type, alarmParams.triggerTime, 
                        alarmParams.repeatInterval, pendingIntent);
                break;
            case AlarmParams.METHOD_SET_INEXACT_REPEAT:
                alarmManager.setInexactRepeating(alarmParams.type, alarmParams.triggerTime, 
                        alarmParams.repeatInterval, pendingIntent);
                break;
            case AlarmParams.METHOD_SET_WINDOW:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setWindow(alarmParams.type, alarmParams.windowStart, 
                            alarmParams.windowLength, pendingIntent);
                } else {
                    alarmManager.set(alarmParams.type, alarmParams.triggerTime, pendingIntent);
                }
                break;
            case AlarmParams.METHOD_SET_EXACT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(alarmParams.type, triggerTime, pendingIntent);
                } else {
                    alarmManager.set(alarmParams.type, alarmParams.triggerTime, pendingIntent);
                }
                break;
            case AlarmParams.METHOD_SET_EXACT_IDLE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(alarmParams.type, triggerTime, pendingIntent);
                } else {
                    alarmManager.set(alarmParams.type, alarmParams.triggerTime, pendingIntent);
                }
                break;
            default:
                // Reached when method is left at its default of -1 or holds any value that is not
                // a METHOD constant.
                Logger.e(TAG, "error register method");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded after the switch whichever branch ran, replacing any earlier message under the
        // same code.
        mWorkingAlarm.put(requestCode, msg);
        Logger.d(TAG, "doRegisterAlarm: registered alarm count = " + mWorkingAlarm.size());
    }

    private void doUnregisterAlarm(ProcessMessage msg) {
        // A null mWorkingAlarm means nothing has been registered yet, because doRegisterAlarm is
        // the only place that creates it.
        if (msg.getId() != ProcessMessage.MESSAGE_UNREGISTER_ALARM || mWorkingAlarm == null)
            return;

        int requestCode = getAlarmRequestCode(msg);
        if (requestCode < 0) {
            Logger.e(TAG, "Fail to unregister alarm from " + msg.toString());
            return;
        }

        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Logger.e(TAG, "Can't get AlarmManger, Alarm unregister failed");
            return;
        }
        
        // Rebuilt with the same code so that it matches the PendingIntent created at registration.
        PendingIntent pendingIntent = createPendingIntent(requestCode);
        alarmManager.cancel(pendingIntent);
        
        Logger.d(TAG, "Alarm removed: " + msg.toString());
        mWorkingAlarm.remove(requestCode);
    }
    
    /**
     * 用来发定时消息
     */
    private class AlarmProxyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops a broadcast whose token is missing or belongs to another instance.
            if (!mAlarmToken.equals(intent.getStringExtra(KEY_TOKEN))) {
                return;
            }
            int reqCode = intent.getIntExtra(KEY_REQ_CODE, -1);
            Logger.d(TAG, "Alarm come, request code = " + reqCode);
            
            if (reqCode < 0) {
                return;
            }

            // Nothing is sent for an unknown code, for example after doUnregisterAlarm has removed
            // it.
            ProcessMessage msg = mWorkingAlarm.get(reqCode);
            if (msg != null && msg.getFrom() != null && msg.getFromBusinessService() != null) {
                // Sender and receiver are swapped so the message goes back to the process that
                // registered the alarm.
                ProcessMessage alarmMsg = ProcessMessage.obtainSystemMessage(ProcessMessage.MESSAGE_ON_ALARM_COME, msg.getTo(),
                        msg.getFrom());
                alarmMsg.getContent().putSerializable(BUNDLE_KEY_PARAMS, msg.getContent().getSerializable(BUNDLE_KEY_PARAMS));
                Bundle extras = msg.getContent().getBundle(BUNDLE_KEY_EXTRAS);
                
                if (extras != null) {
                    alarmMsg.getContent().putBundle(BUNDLE_KEY_EXTRAS, extras);
                }
                
                // Filtering to the registering service class keeps other services in that process
                // from handling the alarm.
                alarmMsg.putServiceFilter(msg.getFromBusinessService());
                ProcessClient.getInstance().sendMessage(alarmMsg);
                // alarmMsg.getTo() is the original sender, which was checked as non-null above.
                Statistician.statAlarmRcv(
                        reqCode, 
                        alarmMsg.getTo().getProcessClzName(), 
                        msg.getFromBusinessService().getName());
            }
        }
    }
    
    /**
     * 注册定时器的参数
     */
    public static class AlarmParams implements Serializable {
        private static final long serialVersionUID = 3225913683172076360L;

        /**
         * 注册方法
         * @see AlarmManager#set(int, long, PendingIntent)
         */
        public static final int METHOD_SET = 0;
        
        /**
         * 注册方法
         * @see AlarmManager#setAndAllowWhileIdle(int, long, PendingIntent)
         */
        public static final int METHOD_SET_IDLE = 1;
        
        /**
         * 注册方法
         * @see AlarmManager#setRepeating(int, long, long, PendingIntent)
         */
        public static final int METHOD_SET_REPEAT = 2;
        
        /**
         * 注册方法
         * @see AlarmManager#setInexactRepeating(int, long, long, PendingIntent)
         */
        public static final int METHOD_SET_INEXACT_REPEAT = 3;
        
        /**
         * 注册方法
         * @see AlarmManager#setWindow(int, long, long, PendingIntent)
         */
        public static final int METHOD_SET_WINDOW = 4;
        
        /**
         * 注册方法
         * @see AlarmManager#setExact(int, long, PendingIntent)
         */
        public static final int METHOD_SET_EXACT = 5;
        
        /**
         * 注册方法
         * @see AlarmManager#setExactAndAllowWhileIdle(int, long, PendingIntent)
         */
        public static final int METHOD_SET_EXACT_IDLE = 6;

        /** 定时器类型 {@link AlarmManager} */
        public int type;

        /** 触发时间 */
        public long triggerTime;

        /** 重复间隔时间 */
        public long repeatInterval;
        
        /** requestCode */
        public short requestCode;
        
        /** 注册的方法 */
        public int method = -1;
        
        /** {@link AlarmManager#setWindow(int, long, long, PendingIntent)} */
        public long windowStart;
        
        /** {@link AlarmManager#setWindow(int, long, long, PendingIntent)} */
        public long windowLength;

        @Override
        public String toString() {
            return toJsonString();
        }
        
        /**
         * Writes every field under the keys that fromJsonString reads; a JSONException is only
         * printed, and whatever was written so far is returned.
         */
        public String toJsonString() {
            JSONObject object = new JSONObject();
            try {
                object.put("method", method);
                object.put("type", type);
                object.put("triggerTime", triggerTime);
                object.put("repeatInterval", repeatInterval);
                object.put("requestCode", requestCode);
                object.put("windowStart", windowStart);
                object.put("windowLength", windowLength);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }
        
        public boolean fromJsonString(String string) {
            if (string != null) {
                try {
                    // Null or unparsable text returns false and leaves the fields unchanged,
                    // because the constructor throws before any field is assigned. Missing keys
                    // read as 0, so text without method yields METHOD_SET, not -1.
                    JSONObject object = new JSONObject(string);
                    this.method = object.optInt("method");
                    this.type = object.optInt("type");
                    this.triggerTime = object.optLong("triggerTime");
                    this.repeatInterval = object.optLong("repeatInterval");
                    this.windowStart = object.optLong("windowStart");
                    this.windowLength = object.optLong("windowLength");
                    // Narrowed to short, so 70000 becomes 4464.
                    this.requestCode = (short) object.optInt("requestCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            return false;
        }
    }
}
