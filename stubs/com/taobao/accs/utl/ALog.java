/*
 * Stand-in for the push service SDK (com.taobao.accs), which no registry serves and whose server can't be
 * had here. Its log switch.
 */
package com.taobao.accs.utl;

public class ALog {
    private static boolean sUseTlog = true;

    public static void setUseTlog(boolean useTlog) {
        sUseTlog = useTlog;
    }
}
