/*
 * Stand-in for the push service SDK (anet.channel), which no registry serves and whose server can't be
 * had here. Its log switch.
 */
package anet.channel.util;

public class ALog {
    private static boolean sUseTlog = true;

    public static void setUseTlog(boolean useTlog) {
        sUseTlog = useTlog;
    }
}
