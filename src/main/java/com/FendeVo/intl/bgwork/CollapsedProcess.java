/*
 * Defines the collapsed background process as a lazily created singleton. Its identity comes from
 * a descriptor built once in a holder class: process ID 2, its own process and IPC service
 * classes, and a job service only on Android 7.1 (API 25) and up. When the process model creates
 * it, the push business SDK is initialised with a PushSdkCreator. obtainMessage addresses business
 * messages to this process's descriptor.
 */
package com.FendeVo.intl.bgwork;

import android.os.Build;
import android.os.HandlerThread;
import android.util.Log;

import com.FendeVo.intl.push.PushSdkCreator;
import com.uc.base.push.business.UpsBizSdk;
import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.AbstractRemoteService;
import com.uc.processmodel.ProcessDescriptor;
import com.uc.processmodel.ProcessMessage;
import com.uc.processmodel.utils.Logger;

public class CollapsedProcess extends AbstractProcess {

    private final static String TAG = "collapsed_process";

    /**
     * The method is synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CollapsedProcess getInstance() {
        if (null == sInstance) {
            sInstance = new CollapsedProcess();
        }
        return sInstance;
    }

    public static ProcessMessage obtainMessage(ProcessDescriptor senderDescriptor, short msgId) {
        return ProcessMessage.obtainBusinessMessage(msgId, senderDescriptor, getDescriptor());
    }

    public static ProcessDescriptor getDescriptor() {
        return DescriptorHolder.sDescriptor;
    }

    private static CollapsedProcess sInstance;

    /**
     * The constructor is private, so getInstance is the only way to get the process, and every
     * instance carries the same shared descriptor.
     */
    private CollapsedProcess() {
        super(getDescriptor());
    }

    @Override
    protected HandlerThread getHandlerThread() {
        // The thread is started before it is returned so that its Looper already exists for
        // whoever uses it.
        HandlerThread collapsedThread = new HandlerThread("CollapsedThread");
        collapsedThread.start();
        return collapsedThread;
    }

    @Override
    protected void onProcessCreate() {
        // 初始化Push SDK
        UpsBizSdk.init(this, new PushSdkCreator());
    }

    @Override
    protected void onProcessExit() {
        Logger.d(TAG, "CollapsedProcess destroyed");
    }

    @Override
    protected void onBusinessServiceStart(AbstractRemoteService service) {
        Log.d(TAG, service.getClass().getSimpleName() + " start to running...");
    }

    @Override
    protected void onBusinessServiceStop(AbstractRemoteService service) {

    }

    @Override
    protected void onOtherProcessDead(String otherProcessName) {
    }


    /**
     * The holder class defers building the descriptor until its first use. Java class
     * initialisation then builds it exactly once and safely across threads.
     */
    private static class DescriptorHolder {
        public static final ProcessDescriptor sDescriptor = buildDescriptor();

        private static ProcessDescriptor buildDescriptor() {
            ProcessDescriptor.Builder builder = new ProcessDescriptor.Builder();
            builder.setId(ProcessConst.PROCESS_ID_COLLAPSED)
                    .setClzProcess(CollapsedProcess.class)
                    .setClzIpcService(CollapsedIpcService.class);
            // The job service is registered only on API 25 (N_MR1) and above; older devices get a
            // descriptor without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                builder.setClzJobService(CollapsedJobService.class);
            }
            return builder.build();
        }
    }
}
