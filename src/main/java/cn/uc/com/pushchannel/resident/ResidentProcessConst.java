/*
 * Collects the ids and keys shared by the resident process code: process ids, business message
 * ids, content keys for the awake message, and names for the awake and alive statistics.
 */
package cn.uc.com.pushchannel.resident;

/**
 * Resident processmodel const
 *
 */
public class ResidentProcessConst
{

    public final static short PROCESS_ID_MAIN         = 0;
    /**
     * Used as the id of the resident process descriptor.
     */
    public final static short PROCESS_ID_RESIDENT     = 1;
    public final static short PROCESS_ID_COLLAPSED    = 2;


    public static final class MsgId {
        public static final short MESSAGE_ID_RESIDENT_AWAKE = (short) 6521;
        public static final short MESSAGE_ID_PUSH_ACCS_CLICK_MESSAGE = (short) 6522;
        public static final short MESSAGE_ID_PUSH_ACCS_DELETE_MESSAGE = (short) 6523;
        public static final short MESSAGE_ID_RESIDENT_PROCESS_CREATE = (short)6524;
        /**
         * Has the same value, 6524, as MESSAGE_ID_RESIDENT_PROCESS_CREATE, so receivers see the
         * two names as one id, and a switch cannot list both as separate cases.
         */
        public static final short MESSAGE_ID_RESIDENT_PRE_INIT = (short)6524;
        public static final short MESSAGE_ID_RESIDENT_INIT = (short)6525;
        public static final short MESSAGE_ID_RESIDENT_GCM_MESSAGE = (short)6526;
    }

    public static final class KEY {
        /**
         * Keys of the awake message content, written by ResidentIpcService and read by
         * PushChannelService; TYPE and EVENT also name the start intent extras.
         */
        public static final String TYPE = "type";
        public static final String EVENT = "event";
        public static final String FIRST_AWAKE = "firstAwake";
        public static final String PUSH_MSG_ID = "msg_id";
    }

    public static final class Stat {
        /**
         * Action and parameter names that MultiProcessStatHelper passes to PushChannelProxy.stat.
         */
        public static final String ACTION_AWAKE                 = "awake";
        public static final String AWAKE_CATEGORY               = "_cat";
        public static final String AWAKE_LABEL                  = "_label";

        public static final String ACTION_ALIVE                 = "alive";
        public static final String ALIVE_TIME                   = "_tm";
        public static final String ALIVE_PROCESS                = "_process";
        public static final String ALIVE_INDEX                  = "_idx";
        public static final String ALIVE_DELTA_TIME             = "_dlt";
        public static final String ALIVE_OOM_ADJ                = "_adj";
        public static final String ALIVE_OOM_SCORE              = "_score";
        public static final String ALIVE_OOM_SCORE_ADJ          = "_scadj";
        public static final String ALIVE_TOTAL_PSS              = "_pss";
    }
}
