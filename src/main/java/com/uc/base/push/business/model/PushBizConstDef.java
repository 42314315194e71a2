/*
 * Shared constants for the push module: key strings, Intent action strings, message state and
 * show-trigger codes, a notification id base, a duration and a log tag. Several string values
 * repeat under different names, and several int values overlap across unrelated groups. A value
 * alone therefore does not identify which constant produced it.
 */
package com.uc.base.push.business.model;

/**
 * All members are compile-time constants, which Java copies into each class that uses them. A
 * changed value takes effect in other classes only after they are recompiled.
 */
public class PushBizConstDef {
    /**
     * Tag under which TimeShowHandler and PushMsg write their log lines.
     */
    public static final String LOG_TAG_PUSH_SHOW                                    = "ups-push_show";
    
    public static final String BUSINESS_NAME_LOCAL_NORMAL                           = "business_local_normal";

    /**
     * Sentinel that TimeShowHandler compares the show and end times against to mean the value is
     * absent. SHOW_ACTIVATE_BY_TIME has the same value, -1.
     */
    public static final int    INVALID_VALUE                                        = -1;

    /**
     * Same literal as KEY_CHANNEL further down, so either name reads or writes the same key.
     */
    public static final String PUSH_CHANNEL                                         = "channel";
    public static final String PUSH_CMD_NOTIFY                                      = "ntf";
    public static final String PUSH_MSG_BUS_TYPE                                    = "bus";
    public static final String PUSH_MSG_ITEM_ID                                     = "item_id";
    public static final String PUSH_MSG_ID                                          = "msgId";
    public static final String PUSH_MSG_TB_MSG_ID                                   = "tbMsgId";
    public static final String PUSH_MSG_CMD                                         = "cmd";
    public static final String PUSH_MSG_DATA                                        = "data";
    public static final String PUSH_DATA_CID                                        = "cid";
    /**
     * Style values are strings, so they match by text, not by number. Style 14 sits apart from the
     * 1 to 11 group, and 9, 10, 12 and 13 have no constant.
     */
    public static final String PUSH_DATA_STYLE_VALUE_14                             = "14";
    public static final String PUSH_DATA_VIDEO_MARK_ICON_PLAY_VALUE                 = "1";
    public static final String PUSH_NEW_MSG_ID                                      = "pushMsgId";
    public static final String PUSH_MSG_STATS                                       = "stats";
    public static final String PUSH_MSG_LANGUAGE                                    = "language";
    /**
     * Differs from KEY.PUSH_MSG_USE_DEFAUT_ICON, which adds a push_ prefix, so the two name
     * separate keys.
     */
    public static final String PUSH_MSG_USE_DEFAUT_ICON                             = "use_defaut_icon";
    public static final String PUSH_MSG_RECV_TIME                                   = "recv_time";
    public static final String PUSH_MSG_DELAY_EXECUTE_RANGE                         = "der";
    public static final String PUSH_SERVER_INFO                                     = "server_info";
    public static final String PUSH_MSG_CMD_EXPIRED                                 = "cet";
    public static final String PUSH_SHOW_EVENT                                      = "push_event";
    /**
     * Same literal as KEY.PUSH_CARRIER, so the top-level and the nested name address one key.
     */
    public static final String PUSH_CARRIER                                         = "push_carrier";
    public static final String PUSH_DATA_POSTER                                     = "poster";
    public static final String PUSH_DATA_ICON                                       = "icon";
    public static final String PUSH_DATA_ICON2                                      = "icon2";
    public static final String PUSH_DATA_URL                                        = "url";
    public static final String PUSH_DATA_IMAGE_URL                                  = "img";
    public static final String PUSH_DATA_STYLE                                      = "style";
    public static final String PUSH_DATA_STYLE_VALUE_1                              = "1";
    public static final String PUSH_DATA_STYLE_VALUE_2                              = "2";
    public static final String PUSH_DATA_STYLE_VALUE_3                              = "3";
    public static final String PUSH_DATA_STYLE_VALUE_4                              = "4";
    public static final String PUSH_DATA_STYLE_VALUE_5                              = "5";
    public static final String PUSH_DATA_STYLE_VALUE_6                              = "6";
    public static final String PUSH_DATA_STYLE_VALUE_7                              = "7";
    public static final String PUSH_DATA_STYLE_VALUE_8                              = "8";
    public static final String PUSH_DATA_STYLE_VALUE_11                             = "11";

    public static final String PUSH_SHOW_WILLREDISPLAY                              = "push_redisplay";
    public static final String KEY_NOTIFICATION                                     = "notification";
    /**
     * PushMsg.isForceShow reads the literal forceShow directly rather than through this constant.
     * Changing the value here alone leaves that check on the old key.
     */
    public static final String KEY_NOTIFICATION_FORCE                               = "forceShow";
    public static final String KEY_NOTIFICATION_LIGHT                               = "light";
    public static final String KEY_NOTIFICATION_SHOW_OCCASION                       = "show_occasion";
    public static final String KEY_NOTIFICATION_SHOW_DELAY                          = "show_delay";
    /**
     * TimeShowHandler reads this key and the end-time key through getPushTime and compares the
     * results with System.currentTimeMillis.
     */
    public static final String KEY_NOTIFICATION_SHOW_TIME                           = "show_time";
    public static final String KEY_NOTIFICATION_SHOW_END_TIME                       = "show_end_time";
    public static final String KEY_NOTIFICATION_SHOW_NET                            = "show_net";
    public static final String KEY_NOTIFICATION_UNACTIVE                            = "unactive";
    public static final String KEY_NOTIFICATION_REALTIME                            = "realtime";

    /**
     * Carrier codes 1 and 2, for notification and heads-up.
     */
    public static final int PUSH_CARRIER_NOTIFICATION                               = 1;
    public static final int PUSH_CARRIER_HEADSUP                                    = 2;

    public static final String KEY_NOTIFICATION_DELETABLE                           = "deletable";
    public static final String KEY_NOTIFICATION_MARK                                = "mark";
    public static final String KEY_NOTIFICATION_MARK_ICON_TYPE                      = "mark_icon_type";

    /**
     * These values share the push_pervade_ prefix, which keeps them apart from the notify_ action
     * values at the end of the class.
     */
    public static class VALUE {
        public static final String ACTION_PUSH_PERVADE_CLICK        = "push_pervade_click";
        public static final String ACTION_PUSH_PERVADE_SHOW         = "push_pervade_show";
        public static final String ACTION_PUSH_PERVADE_CLOSE        = "push_pervade_close";
        public static final String ACTION_PUSH_PERVADE_HAS_SHOWED   = "push_pervade_has_showed";
        public static final String ACTION_PUSH_PERVADE_GET_SHOW_TIME   = "push_pervade_get_show_time";
        
    }

    /**
     * Most values here carry a push_ or pervade_ prefix. PMESSAGE uses buildin_key_ instead, and
     * PUSH_CARRIER matches the top-level constant.
     */
    public static class KEY {
        public static final String PUSH_MSG_CONTENT                 = "push_content";
        public static final String PUSH_CARRIER                     = "push_carrier";
        public static final String PMESSAGE                                = "buildin_key_pmessage";
        public static final String PERVADE_SCENE                    = "pervade_scene";
        public static final String PERVADE_ACTION                   = "pervade_action";
        public static final String PUSH_MSG_USE_DEFAUT_ICON         = "push_use_defaut_icon";
        public static final String PUSH_MSG_HAS_CUSTOM_ICON         = "push_hci";
        public static final String PUSH_MSG_USE_EXTRAS              = "push_use_extras";
        public static final String KEY_TARGET_ACTION                = "push_target";
    }

    /**
     * Three entries are the standard Android broadcast actions for connectivity change, user
     * present and screen on, and they must match the platform strings exactly. The rest are
     * app-defined actions that senders and receivers must spell identically.
     */
    public static class Intent {
        public static final String ACTION_WAKEUP_ALARM              = "com.uc.base.push.ACTION_WAKEUP_ALARM";
        public static final String UC_ACTION_PUSH_MSG_SHOW          = "com.uc.intent.action.msg.show";
        public static final String UC_ACTION_POLL_MSG          = "com.uc.intent.action.msg.poll";
        public static final String UC_ACTION_APP_CHANGE          = "com.uc.intent.action.app.change";
        public static final String ACTION_CONNECTIVITY_CHANGE       = "android.net.conn.CONNECTIVITY_CHANGE";
        public static final String ACTION_USER_PRESENT              = "android.intent.action.USER_PRESENT";
        public static final String ACTION_SCREEN_ON                 = "android.intent.action.SCREEN_ON";
        public static final String ACTION_CLICK_NOTIFICATION        = "com.uc.intent.action.app.invoke";
        public static final String ACTION_DELETE_NOTIFICATION       = "com.uc.intent.action.app.delete"; 
    }
    
    /**
     * Stored as a short, and 10030 fits below the short maximum of 32767.
     */
    public static class RequestCode {
        public static final short REQCODE_ALARM_PUSH_NOTIFY         = 10030;
    }
    
    /**
     * Consecutive shorts from 410 to 413, and each must stay distinct to tell the four cases
     * apart.
     */
    public static class MsgId {
        public static final short PUSHMSG_HANDLE         = 410;
        public static final short PUSHMSG_PERVADE      = 411;
        public static final short PUSH_MSG_DEL      = 412;
        public static final short PUSH_MSG_CLICK      = 413;
    }
    
    /**
     * Message states run from 1 to 5 with no gap and no zero, so 0 is never one of these states.
     */
    public static final int MSG_STATE_ARRIVE            = 1;
    public static final int MSG_STATE_SHOW              = 2;
    public static final int MSG_STATE_CLICK             = 3;
    public static final int MSG_STATE_DELETE            = 4;
    public static final int MSG_STATE_OVERDUE           = 5;
    
    /**
     * The value 4 equals MSG_STATE_DELETE and SHOW_ACTIVATE_BY_APP_CHANGE. The groups share
     * numbers, not meaning.
     */
    public static final int PUSH_PERVADE                = 4;
    
    /**
     * Show triggers run from -1 to 6. BY_ANY is 0, and BY_TIME at -1 equals INVALID_VALUE.
     */
    public static final int SHOW_ACTIVATE_BY_TIME      = -1;
    public static final int SHOW_ACTIVATE_BY_ANY       = 0;
    public static final int SHOW_ACTIVATE_BY_ARRIVE    = 1;
    public static final int SHOW_ACTIVATE_BY_POLL      = 2;
    public static final int SHOW_ACTIVATE_BY_PRESENT   = 3;
    public static final int SHOW_ACTIVATE_BY_APP_CHANGE   = 4;
    public static final int SHOW_ACTIVATE_BY_ALARM     = 5;
    public static final int SHOW_ACTIVATE_BY_PERVADE     = 6;
    
    public static final String DATATABLE_PATH_PUSH      = "pushtraffic";
    public static final String ACTION_PUSH              = "com.UCMobile.taobao.push";
    public static final String ICON_PATH                = "/user/pushmsgicon/";
    /**
     * PushMsg adds counter % limit to this base. With a limit of N, the rotating notification ids
     * run from 1030 to 1030 + N - 1, for example 1030 to 1034 when N is 5.
     */
    public static final int    NFT_ID_NEWS_PUSH_BASE    = 1030;
 
    public static final String CHANNEL_LOCAL            = "local";
    
    public static final String KEY_NOTIFICATION_SHOW_SCENCE                        = "scence";

    public static final int OPENWITH_FALG_OPEN_URL = 1;
    public static final int OPENWITH_FLAG_OPEN_EXT_URL = 2;
    
    public static final String KEY_NOTIFICATION_TICKER              = "ticker";
    public static final String KEY_NOTIFICATION_TITLE               = "title";
    public static final String KEY_NOTIFICATION_CONTENT             = "content";
    public static final String KEY_NOTIFICATION_EXTRA               = "extra";
    public static final String KEY_NOTIFICATION_EXTRAS              = "exts";
    public static final String KEY_NOTIFICATION_VIBRATE             = "vibrate";
    public static final String KEY_NOTIFICATION_SILENT              = "silent";
    public static final String KEY_NOTIFICATION_SOUND               = "sound";
    public static final String KEY_NOTIFICATION_OPEN_WITH           ="openWith";
    public static final String KEY_NOTIFICATION_IS_IFLOW            = "is_iflow";
    public static final String KEY_NOTIFICATION_TEST                = "test";

    /**
     * Flags travel as the strings 0 and 1. PushMsg.isForceShow parses such a string and accepts
     * only 1.
     */
    public static final String VALUE_FALSE                                                  = "0";
    public static final String VALUE_TRUE                                                   = "1";

    public static final String BUS_NTF                                                      = "WAUP";
    /**
     * This is BUS_NTF with a _TEST suffix, so a prefix check on BUS_NTF would match both.
     */
    public static final String BUS_NTF_TEST                                                 = "WAUP_TEST";
    public static final String BUS_SILENT_STAT                                              = "SILENT_IGNORE";
    public static final String FEEDBACK_BUS                                                 = "FEEDBACK";

    public static final String DATA_PUSH_NOTIFY_DATA                                        = "datapushnotifydata";
    public static final int DATA_NOTIFY_MSG_MAX_COUNT                                       = 50;

    /**
     * 4 * 3600 * 1000 = 14,400,000 ms, which is four hours. The product is computed in int, which
     * it fits, before widening to long.
     */
    public static final long MSG_ACTIVE_TIME                                                = 4 * 3600 * 1000;
    
    public static final String PUSH_MSG                                                    = "push_msg";

    public static final String KEY_NOTIFICATION_TEXT                                                = "text";
    public static final String KEY_IS_LOGSERVER                                                     = "islogserver";
    public static final String KEY_NOTIFICATION_BG = "bg";
    public static final String KEY_NOTIFICATION_FG = "fg";
    public static final String KEY_NOTIFICATION_TYPE_SHOW_QUOTA = "quota";
    public static final String KEY_MEESSAGE_BODY = "body";
    
    public static final String KEY_NOTIFICATION_PUSH_TYPE                  = "type";
    public static final String KEY_NOTIFICATION_PUSH_SRC                        = "pushsrc";
    public static final String KEY_BUSINESS_NAME = "business_name";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_NOTIFICATION_SCORE = "score";
    
    /**
     * Notify action types share the notify_push prefix, except ACTION_NOTIFY_TYPE_DELAY, which is
     * push_show_delay, and the message-body alias below.
     */
    public static final String ACTION_NOTIFY_TYPE_PUSH                = "notify_push";
    public static final String ACTION_NOTIFY_TYPE_PUSH_NOTIFT_SHOW   = "notify_push_show";
    public static final String ACTION_NOTIFY_TYPE_PUSH_PERVADE   = "notify_push_pervade";
    public static final String ACTION_NOTIFY_TYPE_PUSH_PERVADE_SCENE   = "notify_push_pervade_scene";
    public static final String ACTION_NOTIFY_TYPE_PUSH_LAST_SHOW_TIME   = "notify_push_last_show_time";
    public static final String ACTION_NOTIFY_TYPE_DELAY   = "push_show_delay";
    /**
     * Alias of KEY_MEESSAGE_BODY, whose value is body. Because both are constants, the alias
     * follows any change to that value when this class is compiled.
     */
    public static final String ACTION_NOTIFY_TYPE_PUSH_PERVADE_MESSAGE_BODY   = KEY_MEESSAGE_BODY;
}
