/*
 * Holds common durations in milliseconds as int constants; the largest, A_DAY, is 86,400,000 and
 * fits in an int.
 */
package cn.uc.com.pushchannel.core.utils.assist;

public class TimeUtil {

    public static final int ONE_SECOND = 1000;
    public static final int ONE_MINUTE = 60 * 1000;
    public static final int AN_HOUR = 60 * 60 * 1000;
    public static final int A_DAY = 24 * 60 * 60 * 1000;
    public static final int FIFTEEN_MINUTE = 15 * 60 * 1000;
    public static final int TEN_SECOND = 10 * 1000;
}
