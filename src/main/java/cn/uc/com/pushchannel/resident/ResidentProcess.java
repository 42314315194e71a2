/*
 * Defines the resident process as a singleton built from a lazily created descriptor. The
 * descriptor names ResidentProcess, its IPC service and, on newer platforms, its job service;
 * ResidentProxy starts the process with it. On creation, onProcessCreate sets up the resident
 * service manager and registers PushChannelService and any services cached earlier. It then starts
 * the hourly heartbeat and announces itself with a pre-init message.
 */
package cn.uc.com.pushchannel.resident;

import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;
import android.util.Log;

import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.AbstractRemoteService;
import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessDescriptor;
import com.uc.processmodel.ProcessMessage;
import com.uc.processmodel.residentservices.ResidentServiceManager;

import java.util.ArrayList;
import java.util.List;

public class ResidentProcess extends AbstractProcess {

    private static ResidentProcess sInstance;
    /**
     * Set by init before the process is created; null is treated as false in onProcessCreate.
     */
    private static Boolean sIsNewPackage;
    /**
     * Services queued by addCacheBusinessService; onProcessCreate registers them and then sets
     * this field to null.
     */
    private List<AbstractRemoteService> mCacheServices;

    private static final String TAG =  "resident_process";

    public static void init(boolean isNewPackage)
    {
        sIsNewPackage = isNewPackage;
    }

    /**
     * Synchronized so concurrent callers share one instance; construction throws when the
     * descriptor could not be built.
     */
    public synchronized static ResidentProcess getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ResidentProcess();
        }
        return sInstance;
    }

    /**
     * Throws RuntimeException on every call if building the descriptor failed, because the holder
     * keeps the null for good.
     */
    public static ProcessDescriptor getDescriptor()
    {
        if (DescriptorHolder.sDescriptor == null) {
            throw new RuntimeException("process descriptor is null");
        }
        return DescriptorHolder.sDescriptor;
    }

    public static ProcessMessage obtainMessage(ProcessDescriptor to, short msgId)
    {
        return  ProcessMessage.obtainBusinessMessage(msgId, to, getDescriptor());
    }

    private ResidentProcess()
    {
        super(getDescriptor());
    }

    /**
     * Creates and starts a new thread on each call; a HandlerThread must be running before it can
     * hand out its Looper.
     */
    @Override
    protected HandlerThread getHandlerThread() {
        HandlerThread handlerThread = new HandlerThread("ResidentThread");
        handlerThread.start();
        return handlerThread;
    }

    @Override
    protected void onProcessCreate()
    {
        Log.d(TAG, "Resident process create");

        if (sIsNewPackage == null)
        {
            sIsNewPackage = false;
        }
        // A missing init call counts as not a new package.
        ResidentServiceManager.getInstance().init(getInstance(), sIsNewPackage);

        addBusinessService(new PushChannelService(this));

        handleCacheService();
        Context context = this.getContext();
        if (context != null) {
            // Heartbeat reports from this process are tagged PROCESS_RESIDENT.
            MultiProcessStatHelper.startHeartBeatStat(context, MultiProcessStatHelper.PROCESS_RESIDENT);
        }
        ProcessMessage residentProcessCreateMessage = ProcessMessage.obtainBusinessMessage(ResidentProcessConst.MsgId.MESSAGE_ID_RESIDENT_PRE_INIT, null, null);
        ProcessClient.getInstance().sendMessage(residentProcessCreateMessage);
    }

    private void handleCacheService()
    {
        if (mCacheServices != null && mCacheServices.size() > 0)
        {
            for (AbstractRemoteService service : mCacheServices)
            {
                addBusinessService(service);
            }
        }
        mCacheServices = null;
    }

    public void addCacheBusinessService(AbstractRemoteService service)
    {
        if (mCacheServices == null)
        {
            mCacheServices = new ArrayList<AbstractRemoteService>();
        }
        mCacheServices.add(service);
    }

    @Override
    protected void onProcessExit() {

    }

    @Override
    protected void onOtherProcessDead(String who) {

    }

    @Override
    protected void onBusinessServiceStart(AbstractRemoteService service) {

    }

    @Override
    protected void onBusinessServiceStop(AbstractRemoteService service) {

    }

    /**
     * Holder class, so the descriptor is built only once, on first access, under the JVM's class
     * initialization lock.
     */
    private static class DescriptorHolder
    {
        public static final ProcessDescriptor sDescriptor = buildDescriptor();

        private static ProcessDescriptor buildDescriptor()
        {
            ProcessDescriptor.Builder builder = new ProcessDescriptor.Builder();
            builder.setId(ResidentProcessConst.PROCESS_ID_RESIDENT)
                    .setClzProcess(ResidentProcess.class)
                    .setClzIpcService(ResidentIpcService.class);
            // N_MR1 is API level 25; older platforms register no job service class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                builder.setClzJobService(ResidentJobService.class);
            }

            ProcessDescriptor descriptor;
            // Catching Error keeps the descriptor null instead of failing class initialization,
            // which would make every later access throw NoClassDefFoundError.
            try
            {
                descriptor = builder.build();
            }
            catch (Error e)
            {
                e.printStackTrace();
                descriptor = null;
            }
            return descriptor;
        }
    }

}
