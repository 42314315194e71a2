/*
 * Holds the string constants shared by the push statistics code: one event category, the action
 * names sent with it to the stat delegate, the keys that reports place in their maps, and the
 * value codes for ignore reasons and image-load state. Prefix keys are combined with a dynamic
 * suffix rather than used alone, so a score for category "news" is reported as "psh_as_news" and
 * server info key "ab" as "_info_ab".
 */
package com.uc.base.push.business.core;

/**
 * 统计所需使用的统计参数
 *
 */
public class StatKeyDef {
    // 类目
    /**
     * 消息类目
     */
    public static final String EV_CT_PUSH = "push";
    // 行为
    /**
     * 显示一条消息
     */
    public static final String EV_AC_PUSH_SHOW = "push_show";
    /**
     * 删除消息
     */
    public static final String EV_AC_DEL_PUSH = "del_push";
    /**
     * 点击消息
     */
    public static final String EV_AC_CLICK_PUSH = "click_push";
    /**
     * 静默消息
     */
    public static final String EV_AC_SILENT_STAT = "silent_stat";
    /**
     * push消息细节统计
     */
    public static final String EV_AC_RECEIVE_MSG = "push_detail";
    /**
     * 忽略消息统计
     */
    public static final String EV_AC_IGNORE_PUSH = "ign_push";
    /**
     * push中tiggers数据跟踪
     */
    public static final String EV_AC_TIGGER_PUSH = "tigger_push";
    /**
     * 非法消息接收数据跟踪
     */
    public static final String EV_AC_RECEIVE_BAD = "rec_badpush";
    /**
     * 推送图片加载失败/成功
     */
    public static final String EV_AC_PUSH_IMAGE = "push_image";

    // key
    /** 行为 */
    public static final String KEY_ACTION = "action";
    /** 是否是realtime */
    public static final String KEY_IS_REALTIME = "real";
    /** 推送在body中bus字段 */
    public static final String KEY_BUS = "bus";
    /**
     * Filled from the message's business name in the common values, separate from the "bus" key
     * that carries the business type.
     */
    public static final String KEY_BUSINESS_NAME = "bus_name";
    /**
     * Filled from the message's cmd; a cmd of "ntf" with a realtime entry of 1 is what makes the
     * realtime flag "1" in show, click and ignore reports.
     */
    public static final String KEY_CMD = "cmd";
    /** 网络状态 */
    public static final String KEY_NET_STAT = "net_stat";
    /** 标题 */
    public static final String KEY_TITLE = "title";
    /** 消息id */
    public static final String KEY_MSG_ID = "msgid";
    /** 推送消息id */
    public static final String KEY_PUSH_MSG_ID = "puid";
    /** item id */
    public static final String KEY_PUSH_ITEM_ID = "item_id";
    /** 接入方 */
    public static final String KEY_CHANNEL = "channel";
    /** 消息样式 */
    public static final String KEY_STYLE = "style";
    /** 展示时间showtime */
    public static final String KEY_SHOW_TIME = "showt";
    /** 展示延迟showdelay */
    public static final String KEY_SHOW_DELAY = "showdy";
    /** 展示结束时间showendtime */
    public static final String KEY_SHOW_END_TIME = "showet";
    /** 接收时间 */
    public static final String KEY_RECEIVE_TIME = "recv_t";
    /** 是否强制显示 */
    public static final String KEY_FORCE_SHOW = "frs";
    /** 是否测试展示 */
    public static final String KEY_TEST_SHOW = "tests";
    /** 展示时机 */
    public static final String KEY_SHOW_OCCASION = "socs";
    /**
     * Stored as the text of the openWith notification entry, which becomes "null" when the entry
     * is missing.
     */
    public static final String KEY_OPEN_WITH = "open_with";
    /**
     * Carries "1" when the notification text is reported empty and "0" otherwise.
     */
    public static final String KEY_TEXT_IS_NULL = "text_n";
    /** 是否是logserver */
    public static final String KEY_IS_LOGSERVER = "islogserver";
    /** ucpush 消息score+type统计**/
    public static final String KEY_NOTIFICATION_SCORE = "score";
    /**
     * Sent both with the common values and in ignore reports, taken straight from the
     * notification's type entry.
     */
    public static final String KEY_NOTIFICATION_PUSH_TYPE = "type";
    /**
     * Like the type key, filled from the notification's quota entry in both common values and
     * ignore reports.
     */
    public static final String KEY_NOTIFICATION_TYPE_SHOW_QUOTA = "quota";
    /**  消息发生顺序统计，用于判断是否有通知扎堆**/
    public static final String KEY_PUSH_SHOW_EVENT = "psh_evt";

    /**
     * 展示优先级
     */
    public static final String KEY_PUSH_SHOW_PRIORITY = "psh_pri";

    /**
     * 是否会重新展示
     */
    public static final String KEY_PUSH_SHOW_REDISPLAY = "psh_red";

    /**
     * 各类别分数前缀
     */
    public static final String KEY_PUSH_FORMTYPE_ALL_SCORE = "psh_as_";

    /**
     * 服务端信息前缀
     */
    public static final String SERVER_INFO_PREFIX = "_info_";

    /**
     * 命中的承载对象
     */
    public static final String KEY_PUSH_CARRIER = "psh_car";
    /** call app */
    public static final String KEY_CALL_APP = "call_app";
    /** 小图标 */
    public static final String KEY_ICON_STATE = "icon";
    /** 进程状态 */
    public static final String KEY_APP_STAT = "app_stat";
    /** 重复 */
    public static final String KEY_DUPLICATE = "duplicate";
    /** 立即点击 */
    public static final String KEY_MSG_NOW_CLICK = "snc";
    /** 稍后点击 */
    public static final String KEY_MSG_LATER_CLICK = "slc";
    /** 不显示原因 */
    public static final String KEY_IGNORE_REASION = "ignore";
    /** 图片加载 成功 ，失败 **/
    public static final String KEY_IMAGE_LOADER_STATE = "state";
    /** 图片加载 失败时候传 ，url**/
    public static final String KEY_IMAGE_LOADER_FAILED_URL = "url";
    /** 图片加载 失败时候传 ，reasion**/
    public static final String KEY_IMAGE_LOADER_FAILED_REASION = "reasion";
    // value
    /** push消息原因是已过期
     **/
    public static final String VALUE_IGNORE_REASION_OVERDUE = "1";
    /** push消息原因是系统通知被关闭 **/
    public static final String VALUE_IGNORE_REASION_SYS_NTF_DISABLE = "2";
    /** push消息原因是app消息通知被关闭 **/
    public static final String VALUE_IGNORE_REASION_APP_NTF_DISABLE = "3";
    /** push消息原因是超过了展示次数
     **/
    public static final String VALUE_IGNORE_REASION_OVER_SHOW_LIMIT = "4";
    /** push消息原因是超过了当日同类展示次数
     **/
    public static final String VALUE_IGNORE_REASION_OVER_FROM_TYPE_QUOTA = "9";
    /** push消息原因是合并后展示时间为null
     **/
    public static final String VALUE_IGNORE_REASION_SHOW_OCCASION_NULL = "5";
    /** push消息原因是openwith为-1
     **/
    public static final String VALUE_IGNORE_REASION_OPENWITH_INVALID = "6";
    /** push消息原因是title为null
     **/
    public static final String VALUE_IGNORE_REASION_TITLE_NULL = "7";
    /** push消息原因是text为null
     **/
    public static final String VALUE_IGNORE_REASION_TEXT_NULL = "8";
    /**
     * Image state code for success; a success report carries only the state key.
     */
    public static final String VALUE_IMAGE_LOADER_SUC = "1";
    /**
     * Image state code for failure; only this value makes the image report add the url and reason
     * keys.
     */
    public static final String VALUE_IMAGE_LOADER_FAILED = "0";
}
