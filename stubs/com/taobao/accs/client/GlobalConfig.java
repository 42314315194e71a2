/*
 * Stand-in for the push service SDK (com.taobao.accs), which no registry serves and whose server can't be
 * had here. Its global switches.
 */
package com.taobao.accs.client;

public class GlobalConfig {
    public static boolean enableCookie = true;
}
