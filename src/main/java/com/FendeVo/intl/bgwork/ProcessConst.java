/*
 * Holds the short ID, 2, that identifies the collapsed process.
 */
package com.FendeVo.intl.bgwork;

public class ProcessConst {
    /**
     * 进程ID必选为short类型
     */
    public static final short PROCESS_ID_COLLAPSED = 2;
}
