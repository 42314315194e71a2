/*
 * Answers which process the code runs in and caches each answer in static fields after the first
 * lookup. isResidentProcess and isMainProcess compare the name from ProcessUtil with a suffix or
 * with the package name. getCurrentProcessName resolves the name itself through getProcessName,
 * which tries the activity manager's process list, then the kernel command line, then the
 * application info.
 */
package cn.uc.com.pushchannel.core.utils.assist;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.uc.common.util.os.ApplicationContext;
import com.uc.common.util.os.ProcessUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class SystemUtil {
    /**
     * Null means the answer is not yet computed; once set, the same value is returned for the rest
     * of the process's life.
     */
    private static Boolean sIsResidentProcess;
    private static Boolean sIsMainProcess;


    private static final String sChannelProcessSuffix = "resident";
    private static final String DEFAULT_CHANNEL_PROCESS = "resident";

    public static  boolean isResidentProcess()
    {
        if (sIsResidentProcess != null)
        {
            return sIsResidentProcess;
        }
        // Set to false before the lookup, so an empty or null name is cached as not resident.
        sIsResidentProcess = false;
        String processName = ProcessUtil.getCurrentProcessName();
        // A name such as "pkg:resident" ends with the suffix and counts as resident; the bare
        // package name does not.
        if (!TextUtils.isEmpty(processName) &&  processName.endsWith("resident"))
        {
            sIsResidentProcess = true;
        }
        return sIsResidentProcess;
    }
    public static boolean isMainProcess()
    {
        if (sIsMainProcess != null)
        {
            return sIsMainProcess;
        }
        String processName = ApplicationContext.getPackageName();
        String currentProcessName = ProcessUtil.getCurrentProcessName();
        // The main process runs under the package name itself, so a process named "pkg:resident"
        // compares unequal and caches false.
        sIsMainProcess = processName.equals(currentProcessName);
        return sIsMainProcess;
    }

    /**
     * Volatile so a name resolved on one thread is visible to others; an empty result is not
     * treated as cached and triggers another lookup on the next call.
     */
    private static volatile String sCurrentProcessName = null;
    public static String getCurrentProcessName(){
        if (TextUtils.isEmpty(sCurrentProcessName)) {
            Context context = ApplicationContext.get();
            int processId = android.os.Process.myPid();
            sCurrentProcessName = getProcessName(context, processId);
        }
        return sCurrentProcessName;
    }

    /**
     * Returns the first non-empty name from three sources in order: the running process list
     * matched by pid, the first line of /proc/<pid>/cmdline, then the declared process name or the
     * package name. It returns null or empty only when the application info is null as well.
     */
    private static String getProcessName(Context context, int pid){
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info != null && info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        // fall back to the kernel's command line of the process
        BufferedReader cmdlineReader = null;
        try {
            // ISO-8859-1 maps every byte to exactly one character, so decoding cannot fail on
            // arbitrary bytes.
            cmdlineReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
            processName = cmdlineReader.readLine();
        } catch (Throwable t) {
            // ignored, the application info is used below
        }
        finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            return TextUtils.isEmpty(applicationInfo.processName) ? context.getPackageName() : applicationInfo.processName;
        }
        return processName;
    }


}
