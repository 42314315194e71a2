package com.uc.config;

import android.util.Log;

/**
 * 壳框架的特性开关配置。
 */
public class ShellFeatureConfigEx {
    /**
     * 日志级别：每配置高于此级别的日志全部打印出来
     */
    public static int JAVA_LOG_LEVEL = Log.INFO;


    /**
     * 日志输出类型
     */
    public static int ENABLE_JAVE_LOG_TYPE = 0x00;

    
    /**
     * 是否为迭代版本
     */
    public static final boolean IS_ITERATIVE_VERSION = false;
}
