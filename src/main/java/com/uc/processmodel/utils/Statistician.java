/*
 * Turns message, alarm, broadcast and cache events into string maps and reports them through the
 * IStatistician held by ProcessClient. Each stat method first asks roll whether the event is
 * sampled for its action. If it is, the method builds a map whose key_action entry names the
 * event, adds short field keys, and stat hands the map over with a success flag. stat itself does
 * no sampling, so a direct call always reports. With no statistician set, nothing is reported and
 * an error is logged.
 */
package com.uc.processmodel.utils;

import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessMessage;

import java.util.HashMap;
import java.util.Random;

/**
 * 数据统计类，使用宿主的统计机制，通过宿主实现的 ProcessClient.IStatistician 接口上报并按采样率抽样
 */

public class Statistician {

    private static final String TAG = "process_stat";

    /**
     * Event names, written under key_action and also passed to sampleRate to pick each event's
     * sampling percentage.
     */
    public final static String ACTION_MESSAGE_SENT = "msg_sent";
    public final static String ACTION_MESSAGE_RECEIVE = "msg_rcv";
    public final static String ACTION_MESSAGE_UNUSUAL = "msg_err";
    public final static String ACTION_ALARM_RCV = "alarm_rcv";
    public final static String ACTION_BROADCAST_RCV = "broadcast_rcv";
    public final static String ACTION_RESIDENT_CACHE = "res_cache";

    public final static int BAD_TYPE_SEND = 0;
    public final static int BAD_TYPE_RCV = 1;

    /**
     * Values for the type argument of statCache, reported under KEY_CACHE_TYPE.
     */
    public final static int CACHE_TYPE_SAVE = 0;
    public final static int CACHE_TYPE_CLEAR = 1;

    /**
     * Short field names written into the reported maps next to key_action.
     */
    private static final String KEY_MESSAGE_TYPE = "_msg_type";
    private static final String KEY_MESSAGE_ID  = "_msg_id";
    private static final String KEY_MESSAGE_FROM = "_msg_fr";
    private static final String KEY_MESSAGE_TO = "_msg_to";
    private static final String KEY_MESSAGE_SIZE = "_msg_sz";
    private static final String KEY_ALARM_ID = "_alarm_id";
    private static final String KEY_ALARM_PROCESS = "_alarm_pro";
    private static final String KEY_ALARM_SERVICE = "_alarm_ser";
    private static final String KEY_ALARM_ERROR = "_alarm_err";
    private static final String KEY_BROADCAST_ACTION = "_bcac";
    private static final String KEY_BROADCAST_PROCESS = "_bcp";
    private static final String KEY_BROADCAST_SERVICE = "_bcs";
    private static final String KEY_CACHE_TYPE = "_cache_tp";
    private static final String KEY_CACHE_OLD_SIZE = "_cache_osz";
    private static final String KEY_CACHE_NEW_SIZE = "_cache_nsz";
    private static final String KEY_CACHE_MERGED_SIZE = "_cache_merg";

    /**
     * Created lazily by the first roll that needs it and shared by every later roll.
     */
    private static Random sRandom;

    /**
     * Reports without sampling; the success flag is passed through unchanged.
     */
    public static void stat(HashMap<String, String> map, boolean success) {
        ProcessClient.IStatistician statistician = ProcessClient.getInstance().getStatistician();
        if (statistician == null) {
            Logger.e(TAG, "Statistician is null");
            return;
        }
        statistician.stat(map, success);
    }

    /**
     * The sender and receiver class names are added only when present, so a map may lack those
     * fields.
     */
    public static void statSentMessage(ProcessMessage message) {
        if (!roll(ACTION_MESSAGE_SENT)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("key_action", ACTION_MESSAGE_SENT);
        map.put(KEY_MESSAGE_TYPE, String.valueOf(message.getType()));
        map.put(KEY_MESSAGE_ID, String.valueOf(message.getId()));
        if (message.getFrom() != null) {
            map.put(KEY_MESSAGE_FROM, message.getFrom().getProcessClzName());
        }
        if (message.getTo() != null) {
            map.put(KEY_MESSAGE_TO, message.getTo().getProcessClzName());
        }
        stat(map, true);
    }

    public static void statRcvMessage(ProcessMessage message){
        if (!roll(ACTION_MESSAGE_RECEIVE)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("key_action", ACTION_MESSAGE_RECEIVE);
        map.put(KEY_MESSAGE_TYPE, String.valueOf(message.getType()));
        map.put(KEY_MESSAGE_ID, String.valueOf(message.getId()));
        if (message.getFrom() != null) {
            map.put(KEY_MESSAGE_FROM, message.getFrom().getProcessClzName());
        }
        if (message.getTo() != null) {
            map.put(KEY_MESSAGE_TO, message.getTo().getProcessClzName());
        }
        stat(map, true);
    }

    /**
     * Reported as a failure and, unlike the sent and received events, includes the number of
     * entries in the message content.
     */
    public static void statBadMessage(int type, ProcessMessage message) {
        if (!roll(ACTION_MESSAGE_UNUSUAL)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("key_action", ACTION_MESSAGE_UNUSUAL);
        map.put(KEY_MESSAGE_TYPE, String.valueOf(message.getType()));
        map.put(KEY_MESSAGE_ID, String.valueOf(message.getId()));
        if (message.getFrom() != null) {
            map.put(KEY_MESSAGE_FROM, message.getFrom().getProcessClzName());
        }
        if (message.getTo() != null) {
            map.put(KEY_MESSAGE_TO, message.getTo().getProcessClzName());
        }
        map.put(KEY_MESSAGE_SIZE, String.valueOf(message.getContent().size()));
        stat(map, false);
    }

    public static void statAlarmRcv(int uniqueId, String process, String service) {
        if (!roll(ACTION_ALARM_RCV)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("key_action", ACTION_ALARM_RCV);
        map.put(KEY_ALARM_ID, String.valueOf(uniqueId));
        map.put(KEY_ALARM_PROCESS, process);
        map.put(KEY_ALARM_SERVICE, service);
        stat(map, true);
    }

    /**
     * Shares the alarm_rcv action, and so its sampling rate, with statAlarmRcv; the two differ
     * only by the success flag and the error field.
     */
    public static void statAlarmRcvError(int uniqueId, String process, String service, long error) {
        if (!roll(ACTION_ALARM_RCV)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("key_action", ACTION_ALARM_RCV);
        map.put(KEY_ALARM_ID, String.valueOf(uniqueId));
        map.put(KEY_ALARM_PROCESS, process);
        map.put(KEY_ALARM_SERVICE, service);
        map.put(KEY_ALARM_ERROR, String.valueOf(error));
        stat(map, false);
    }

    /**
     * onBroadcastReceived calls this once per notified registrant, so one broadcast can yield
     * several reports, each sampled separately.
     */
    public static void statBroadcastRcv(String action, String process, String service) {
        if (!roll(ACTION_BROADCAST_RCV)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("key_action", ACTION_BROADCAST_RCV);
        map.put(KEY_BROADCAST_ACTION, action);
        map.put(KEY_BROADCAST_PROCESS, process);
        map.put(KEY_BROADCAST_SERVICE, service);
        stat(map, true);
    }

    /**
     * Records the old, current and merged cache sizes, all as decimal strings.
     */
    public static void statCache(int type, int old, int current, int merge) {
        if (!roll(ACTION_RESIDENT_CACHE)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("key_action", ACTION_RESIDENT_CACHE);
        map.put(KEY_CACHE_TYPE, String.valueOf(type));
        map.put(KEY_CACHE_OLD_SIZE, String.valueOf(old));
        map.put(KEY_CACHE_NEW_SIZE, String.valueOf(current));
        map.put(KEY_CACHE_MERGED_SIZE, String.valueOf(merge));
        stat(map, true);
    }

    /**
     * Decides per event: a rate of zero or less never passes, and the random draw happens only for
     * positive rates. Example: with sampleRate 30, the event passes when nextInt(100) returns 0 to
     * 29, which is 30 of 100 values, about 30 percent; any rate of 100 or more always passes.
     */
    private static boolean roll(String action) {
        ProcessClient.IStatistician statistician = ProcessClient.getInstance().getStatistician();
        if (statistician == null) {
            Logger.e(TAG, "Statistician is null");
            return false;
        }
        int sample = statistician.sampleRate(action);
        if (sample > 0){
            if (sRandom == null) {
                sRandom = new Random();
            }
            return sRandom.nextInt(100) < sample;
        }
        return false;
    }
}
