/*
 * Sends a heartbeat statistic for the calling process at most about once an hour, and sends awake
 * statistics on request. startHeartBeatStat stores the process kind and context, then posts the
 * runnable. The runnable reads the last report time and a running index from a preference file. It
 * then either waits out the rest of the hour, or sends the process kind, index, elapsed time, OOM
 * values from /proc and total PSS through PushChannelProxy. After sending, it saves the new time
 * and index and reposts itself one interval later.
 */
package cn.uc.com.pushchannel.resident;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Process;

import com.uc.base.push.business.delegate.ISharedPreference;
import com.uc.base.push.business.utils.SharePreferenceUtil;
import cn.uc.com.pushchannel.shell.PushChannelProxy;

import com.uc.common.util.io.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MultiProcessStatHelper {

    public final static int PROCESS_RESIDENT = 1;
    public final static int PROCESS_BACKGROUND = 2;
    /**
     * Lateness beyond one full interval that still keeps the index counting; a heartbeat that is
     * any later restarts the index at 0.
     */
    private final static long HB_STAT_EXCEED = 15 * 60 * 1000;
    private final static long HB_STAT_INTERVAL = 60 * 60 * 1000;

    private static ISharedPreference sSp;
    private final static String SP_FILE_NAME = "7de011cbb03119b3";
    private final static String HB_STAT_KEY_LAST = "last";
    private final static String HB_STAT_KEY_INDEX = "index";
    private static Handler sHandler;
    /**
     * Stays -1 until startHeartBeatStat sets PROCESS_RESIDENT or PROCESS_BACKGROUND.
     */
    private static int sWhichProcess = -1;
    private static Context sContext;

    private static Runnable sHBStatRunnable = new Runnable() {
        @Override
        public void run() {
            // -1 means no report has been saved yet.
            long last = sSp.getLongValue(HB_STAT_KEY_LAST, -1);
            long current = System.currentTimeMillis();

            long delta = current - last;
            // Example: a report 20 minutes ago gives a delta of 20 minutes, so the next try comes
            // in 40 minutes. A clock set back makes delta negative, which skips this wait and
            // reports at once.
            if (last >= 0 && delta >=0 && delta < HB_STAT_INTERVAL) {
                // last stat is still within the interval, wait for the rest of it
                sHandler.postDelayed(this, HB_STAT_INTERVAL - delta);
                return;
            }

            // statistic by next stat index
            int index = sSp.getIntValue(HB_STAT_KEY_INDEX, 0);

            // if delta exceed EXCEED, reset index as 0
            if (delta - HB_STAT_INTERVAL > HB_STAT_EXCEED) {
                index = 0;
            }

            // Each value is the first line of the matching /proc file, or null if that file is
            // unreadable, and it is put into the map as is.
            String oomAdj = getOomAdj("oom_adj");
            String oomScore = getOomAdj("oom_score");
            String oomScoreAdj = getOomAdj("oom_score_adj");

            Map<String, String> map = new HashMap<String, String>();
            map.put(ResidentProcessConst.Stat.ALIVE_PROCESS, "" + sWhichProcess);
            map.put(ResidentProcessConst.Stat.ALIVE_INDEX, "" + index);
            map.put(ResidentProcessConst.Stat.ALIVE_DELTA_TIME, "" + delta);
            map.put(ResidentProcessConst.Stat.ALIVE_OOM_ADJ, oomAdj);
            map.put(ResidentProcessConst.Stat.ALIVE_OOM_SCORE, oomScore);
            map.put(ResidentProcessConst.Stat.ALIVE_OOM_SCORE_ADJ, oomScoreAdj);
            map.put(ResidentProcessConst.Stat.ALIVE_TOTAL_PSS, ""+ getTotalPss(sContext));
            PushChannelProxy.getInstance().stat(ResidentProcessConst.Stat.ACTION_ALIVE, map);

            // update last and index
            sSp.putLongValue(HB_STAT_KEY_LAST, current);
            // The time and index are saved only after the stat is sent, so if the process dies
            // before this point, the next run reports the same index again.
            sSp.putIntValue(HB_STAT_KEY_INDEX, ++index);

            // loop heart beat
            sHandler.postDelayed(this, HB_STAT_INTERVAL);
        }
    };

    /**
     * Start heart beat statistic
     *
     * @param context Application context
     * @param whichProcess Resident or background process
     */
    public static void startHeartBeatStat(Context context, int whichProcess) {
        sWhichProcess = whichProcess;
        sContext = context.getApplicationContext();
        // sSp and sHandler are created together, once; later calls reuse them but still post
        // another run. new Handler() binds to the Looper of the first caller's thread, so that
        // thread must have one, and every heartbeat runs on it.
        if (sSp == null) {
            sSp = SharePreferenceUtil.getSharedPreference(context, SP_FILE_NAME);
            sHandler = new Handler();
        }
        sHandler.postDelayed(sHBStatRunnable, 0);
    }


    /**
     * Returns the first line of /proc/<own pid>/<sub>, or null when the file is missing or
     * unreadable; both readers are closed either way.
     */
    private static  String getOomAdj(String sub){
        String result = null;
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;

        try{
            File file = new File("/proc/" + Process.myPid()+"/"+sub);
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            result = bufferedReader.readLine();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtil.safeClose(bufferedReader);
            IOUtil.safeClose(fileReader);
        }

        return result;
    }


    /**
     * Returns this process's total PSS in kilobytes from ActivityManager. It returns -1 when the
     * context or manager is missing, when no memory info comes back, or when any exception is
     * thrown.
     */
    private static int getTotalPss(Context context) {

        if (context == null) {
            return -1;
        }

        try {
            ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(null == mgr) {
                return -1;
            }

            int myPid = Process.myPid();
            int[] myPidAry = new int[1];
            myPidAry[0] = myPid;
            Debug.MemoryInfo[] memInfo = mgr.getProcessMemoryInfo(myPidAry);

            if (memInfo == null || memInfo.length < 1) {
                return -1;
            }


            return memInfo[0].getTotalPss();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends one awake stat with the wake-up type and event label as given; PushChannelService
     * calls it only when the message is flagged as the first awake.
     */
    public static void statAwakeFrom(int type, String event){
        Map<String, String> map = new HashMap<String, String>();
        map.put(ResidentProcessConst.Stat.AWAKE_CATEGORY,       String.valueOf(type));
        map.put(ResidentProcessConst.Stat.AWAKE_LABEL,       event);
        PushChannelProxy.getInstance().stat(ResidentProcessConst.Stat.ACTION_AWAKE, map);
    }
}
