/*
 * Routes ProcessMessage objects either to the local AbstractProcess or, through bound Messenger
 * connections, to the ipc service of another process. It also turns alarm requests into
 * JobScheduler jobs on newer releases, or into messages to a resident alarm service on older ones.
 * The singleton is set up with init() and setProcess(). sendMessage() takes the local path when
 * the destination is empty or names this process; otherwise it queues the message for one
 * background sender thread. That thread reuses or opens a ProcessConnection per ipc service name
 * in mConnections, caching messages until onServiceConnected() flushes them, and handleMessage()
 * receives replies such as close requests.
 */
package com.uc.processmodel;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.uc.processmodel.residentservices.ResidentAlarmService;
import com.uc.processmodel.residentservices.ResidentBroadcastService;
import com.uc.processmodel.utils.Logger;
import com.uc.processmodel.utils.Statistician;
import com.uc.processmodel.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Message sender to other processes.
 */
public class ProcessClient implements Handler.Callback {

    private static final String TAG = "process_client";

    /**
     * Created lazily by getInstance(); the constructor builds a Handler without a Looper argument,
     * so the first getInstance() call must happen on a thread that has a Looper, and replies are
     * then handled on that thread.
     */
    private static ProcessClient sInstance = null;

    synchronized public static ProcessClient getInstance() {
        if (sInstance == null) {
            sInstance = new ProcessClient();
        }
        return sInstance;
    }

    /**
     * Application context set by init(); startProcess(), the alarm methods and the connection code
     * use it, so init() must run before them.
     */
    private Context mContext;

    //Map<IpcService name, Connection>
    private Map<String, ProcessConnection> mConnections =
            Collections.synchronizedMap(new HashMap<String, ProcessConnection>(10));

    /**
     * The process living in this runtime; while it is null every message is treated as external
     * and the register and unregister methods refuse to run.
     */
    private AbstractProcess mProcess;
    private boolean mHasInit;

    private ILogPrinter mLogPrinter;
    private IStatistician mStatistician;

    /**
     * Set as replyTo on every outgoing Message so the remote side can answer into handleMessage().
     */
    private Messenger mClientMessenger;
    private ExternalMsgSender mExternalMsgSender;

    private ProcessClient() {
        mClientMessenger = new Messenger(new Handler(this));
        mExternalMsgSender = new ExternalMsgSender();
    }

    /**
     * A second call is ignored with a warning, so the context, printer and statistician from the
     * first call stay in place.
     */
    public void init(Context context, ILogPrinter logPrinter, IStatistician statistician) {
        if (mHasInit) {
            Logger.w(TAG, "ProcessClient has initialed, no need to initial again");
            return;
        }

        // The application context is kept rather than the caller's context, so a short-lived
        // component passed in is not held by the singleton.
        mContext = context.getApplicationContext();
        mLogPrinter = logPrinter;
        mStatistician = statistician;
        mHasInit = true;

        Logger.i(TAG, "ProcessClient init.");
    }

    public ILogPrinter getLogPrinter() {
        return mLogPrinter;
    }

    public IStatistician getStatistician() {
        return mStatistician;
    }

    public void setProcess(AbstractProcess process) {
        mProcess = process;
    }

    /**
     * Starts the ipc service of the given process, which starts that process.
     *
     * @param processDescriptor which process should be start
     */
    public void startProcess(ProcessDescriptor processDescriptor) throws IllegalStateException {
        // A descriptor built without an ipc service class cannot be started and is reported by
        // throwing; a failure from startService() itself is only logged.
        Class clzIpcService = processDescriptor.getClzIpcService();
        if (clzIpcService == null) {
            throw new IllegalStateException("This process has no ipc service, can't start this " +
                    "process");
        } else {
            Intent intent = new Intent(mContext, clzIpcService);
            try {
                mContext.startService(intent);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 单进程模式和进程间模式转换点，若(pm.getTo() != null && pm.getTo() != myself)则会进程间通信，
     * 否则单进程通信，调用mProcess.handleMessage(pm)来处理该消息.
     */
    public void sendMessage(ProcessMessage pm) {
        // Every send is counted; a content Bundle with more than 2048 entries is also recorded as
        // a bad message, but it is still sent.
        Statistician.statSentMessage(pm);
        if (pm.getContent().size() > 2048) {
            Statistician.statBadMessage(Statistician.BAD_TYPE_SEND, pm);
        }

        // Local delivery compares process class names, so two descriptors for the same process
        // class count as the same destination even if other fields differ.
        ProcessDescriptor des = pm.getTo();
        // 发送给自己，或者不设置des默认发往自己
        if (mProcess != null
                && (des == null
                || mProcess.getProcessDescriptor().getProcessClzName()
                .equals(des.getProcessClzName()))) {
            Logger.i(TAG, "Send an internal message: " + pm.toString());
            mProcess.handleMessage(pm);
            return;
        }

        Logger.i(TAG, "Send an external message: " + pm.toString());
        // 发送给其它进程
        mExternalMsgSender.sendMessage(pm);
    }

    private Message processMessageToMessage(ProcessMessage pm) {
        // Message.obtain() takes a Message from the platform pool; the ProcessMessage travels as
        // the Bundle from toBundle().
        Message msg = Message.obtain();
        msg.setData(pm.toBundle());
        // replyTo lets the remote side answer into handleMessage(), e.g. with a reply-close message to close this
        // connection.
        msg.replyTo = mClientMessenger;
        return msg;
    }

    /**
     * The death-recipient system message is queued right after the first message on a new connection, so it is
     * sent once that connection is up.
     */
    private Message generateLinkToDeathMessage(ProcessMessage pm) {
        // Uses the same sender and destination as the triggering message, so the remote side can
        // tell which process to watch.
        return processMessageToMessage(ProcessMessage.obtainSystemMessage(
                ProcessMessage.MESSAGE_BIND_DEATH_RECIPIENT, pm.getFrom(), pm.getTo()));
    }

    /**
     * 注册广播
     */
    public void registerBroadcast(IntentFilter intentFilter, ProcessDescriptor des,
                                  final Class<? extends AbstractRemoteService> clzService) {
        // The sender descriptor comes from mProcess, so a broadcast cannot be registered before
        // setProcess() is called.
        if (mProcess == null) {
            Logger.e(TAG, "Process not create，register fail!");
            return;
        }
        // Sent to des with a service filter naming ResidentBroadcastService, carrying the calling
        // business service class and the filter under the key intent_filter.
        ProcessMessage pm = ProcessMessage.obtainSystemMessage(
                ProcessMessage.MESSAGE_REGISTER_BROADCAST,
                mProcess.getProcessDescriptor(), des);
        pm.putFromBusinessService(clzService);
        pm.getContent().putParcelable("intent_filter", intentFilter);
        pm.putServiceFilter(ResidentBroadcastService.class);
        ProcessClient.getInstance().sendMessage(pm);
    }

    /**
     * 注销广播
     */
    public void unregisterBroadcast(IntentFilter intentFilter, ProcessDescriptor des,
                                    final Class<? extends AbstractRemoteService> clzService) {
        if (mProcess == null) {
            Logger.e(TAG, "Process not create，unregister fail!");
            return;
        }
        // Built the same way as the register message, so the destination can match it against the
        // filter and service given at registration.
        ProcessMessage pm = ProcessMessage.obtainSystemMessage(
                ProcessMessage.MESSAGE_UNREGISTER_BROADCAST,
                mProcess.getProcessDescriptor(), des);
        pm.putFromBusinessService(clzService);
        pm.getContent().putParcelable("intent_filter", intentFilter);
        pm.putServiceFilter(ResidentBroadcastService.class);
        ProcessClient.getInstance().sendMessage(pm);
    }

    /**
     * 注册alarm
     */
    public void registerAlarm(final ResidentAlarmService.AlarmParams params,
                              ProcessDescriptor des, Class<? extends AbstractRemoteService> clzService,
                              Bundle customExtras) {
        if (mProcess == null) {
            Logger.e(TAG, "Process not create，register fail!");
            return;
        }

        // The alarm is always attributed to the current process; des is only used in the message
        // branch.
        final ProcessDescriptor fromDes = mProcess.getProcessDescriptor();

        // Above N_MR1 (API 26 and later) alarms become JobScheduler jobs in this process. Older
        // releases send a register-alarm message to ResidentAlarmService in the destination
        // process instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // getJobInfo() is given fromDes, so the job service component and the high half of the
            // job id both come from this process, not from des.
            JobInfo jobInfo = getJobInfo(params, fromDes, clzService, customExtras);
            JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context
                    .JOB_SCHEDULER_SERVICE);
            // A null JobInfo means this process has no job service or the parameters were
            // rejected; a null scheduler means the system service is unavailable.
            if (jobInfo != null && jobScheduler != null) {
                try {
                    jobScheduler.schedule(jobInfo);
                } catch (IllegalArgumentException e) {
                    Logger.e(TAG, "Register fail!");
                    e.printStackTrace();
                }
                Logger.d(TAG, "Schedule job: " + jobInfo.getId());
            } else {
                Logger.e(TAG, "Register fail!");
            }
        } else {
            ProcessMessage message = ProcessMessage.obtainSystemMessage(
                    ProcessMessage.MESSAGE_REGISTER_ALARM, fromDes, des
            );
            message.putServiceFilter(ResidentAlarmService.class);
            message.putFromBusinessService(clzService);
            // On the message path the whole params object is serialized under the key params, and
            // custom extras travel as a nested Bundle under extras only when given.
            message.getContent().putSerializable("params", params);
            if (customExtras != null) {
                message.getContent().putBundle("extras", customExtras);
            }
            getInstance().sendMessage(message);
        }
    }

    /**
     * 注销alarm
     */
    public void unregisterAlarm(ProcessDescriptor des,
                                Class<? extends AbstractRemoteService> clzService, short requestCode) {
        if (mProcess == null) {
            Logger.e(TAG, "Process not create，unregister fail!");
            return;
        }

        final ProcessDescriptor fromDes = mProcess.getProcessDescriptor();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // Rebuilt the same way as in getJobInfo(): this process id in the high 16 bits and the
            // request code in the low 16, so it matches the job that registerAlarm() scheduled
            // with the same request code.
            int jobId = requestCode | (fromDes.getId() << 16);
            JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService
                    (Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                Logger.e(TAG, "Get JobScheduler fail, process-model will not cancel this job: " +
                        jobId);
                return;
            }
            jobScheduler.cancel(jobId);
        } else {
            ProcessMessage message = ProcessMessage.obtainSystemMessage(
                    ProcessMessage.MESSAGE_UNREGISTER_ALARM, fromDes, des
            );
            message.putServiceFilter(ResidentAlarmService.class);
            // Only the request code is filled in, so the receiving service has to identify the
            // alarm by request code and business service alone.
            ResidentAlarmService.AlarmParams params = new ResidentAlarmService.AlarmParams();
            params.requestCode = requestCode;
            message.putFromBusinessService(clzService);
            message.getContent().putSerializable("params", params);
            getInstance().sendMessage(message);
        }
    }

    /**
     * Links to the death of the process that sent the message; the current process is told
     * when that process dies.
     *
     * @param serviceName class whose name is reported when the other process dies
     */
    public void linkToDeath(Message msgFromIpcService, Class serviceName) {
        // The binder watched is the replyTo Messenger of the incoming message, so replyTo must be
        // set; it is read even when serviceName is null.
        final IBinder service = msgFromIpcService.replyTo.getBinder();
        if (serviceName == null) {
            return;
        }

        try {
            final String name = serviceName.getName();
            service.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // The recipient unlinks itself first, then reports the class name captured
                    // when linking, and only if a process is set at that moment.
                    service.unlinkToDeath(this, 0);
                    if (mProcess != null) {
                        mProcess.onOtherProcessDead(name);
                    }
                }
            }, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // 响应服务端发送回来的消息
    @Override
    public boolean handleMessage(Message msg) {
        // Messages without data are not ProcessMessage payloads and are left to other handling by
        // returning false.
        if (msg.getData() == null) {
            return false;
        }

        ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
        // Only system messages are handled here; anything else returns false and is left unhandled.
        if (pm.getType() != ProcessMessage.MESSAGE_TYPE_SYSTEM) {
            return false;
        }

        switch (pm.getId()) {
            // A reply-close message asks us to close our connection to the sender's ipc service, if one is
            // cached.
            case ProcessMessage.MESSAGE_REPLY_CLOSE:
                if (pm.getFrom() != null) {
                    // The lookup key is the sender's ipc service name, the same key doSend() uses
                    // when it caches connections; closing unbinds, and a failed unbind removes the
                    // entry.
                    ProcessConnection pc = mConnections.get(pm.getFrom().getIpcServiceName());
                    if (pc != null) {
                        pc.close(mContext);
                    }
                }
                break;
        }

        return true;
    }

    /**
     * @param destinationProcess the process whose job service is wanted
     * @return the job service component, or null if the process has no job service
     */
    private ComponentName getJobServiceComponent(ProcessDescriptor destinationProcess) {
        // A null result is the only failure signal; getJobInfo() turns it into a null JobInfo,
        // which registerAlarm() logs as a failed registration.
        if (destinationProcess.getClzJobService() == null) {
            Logger.e(TAG, "");
            return null;
        }

        return new ComponentName(mContext, destinationProcess.getClzJobService());
    }

    /**
     * 获取JobInfo对象
     *
     * @param alarmParams       警报参数
     * @param receiverProcess   警报接收进程
     * @return 指定ID的JobInfo
     */
    private JobInfo getJobInfo(ResidentAlarmService.AlarmParams alarmParams, ProcessDescriptor
            receiverProcess, Class<? extends AbstractRemoteService> clzService,
                               Bundle customExtras) {
        ComponentName jobServiceComponent = getJobServiceComponent(receiverProcess);
        if (jobServiceComponent == null) {
            return null;
        }

        // 进程id作为job id前2个字节，requestCode后2个字节
        int jobId = receiverProcess.getId() << 16 | alarmParams.requestCode;
        JobInfo.Builder mJobBuilder = new JobInfo.Builder(jobId, jobServiceComponent);
        PersistableBundle jobExtras = new PersistableBundle();
        // Methods 0 and 5 use the same remaining delay as both latency and deadline, and they
        // record the original trigger time.
        switch (alarmParams.method) {
            case 0:
            case 5: {
                mJobBuilder.setOverrideDeadline(alarmParams.triggerTime - System
                        .currentTimeMillis())
                        .setMinimumLatency(alarmParams.triggerTime - System.currentTimeMillis());
                jobExtras.putLong("src_trigger_tm", alarmParams.triggerTime);
            } break;
            case 1:
            // Methods 1 and 6 wait at least until the trigger time and then also require the
            // device to be idle, with no deadline.
            case 6: {
                mJobBuilder.setRequiresDeviceIdle(true)
                        .setMinimumLatency(alarmParams.triggerTime - System.currentTimeMillis());
            } break;
            case 2:
                // A non-positive interval makes the alarm unusable, so no job is built and the
                // caller sees a failure.
                if (alarmParams.repeatInterval <= 0) {
                    Logger.e(TAG, "Invalid period, can not register this alarm");
                    return null;
                }

                long now = System.currentTimeMillis();
                long delayTime = alarmParams.repeatInterval;
                // A future trigger time wins: with the trigger 5000 ms ahead, the delay is 5000
                // ms; with a past trigger and a 60000 ms interval, the first run is 60000 ms away.
                // The repeat flag and interval are stored in the extras for the job side to read.
                if (alarmParams.triggerTime > now) {
                    delayTime = alarmParams.triggerTime - now;
                }

                mJobBuilder.setOverrideDeadline(delayTime).setMinimumLatency(delayTime);

                jobExtras.putInt("src_trigger_repeat", 1);
                jobExtras.putLong("src_trigger_interval", alarmParams.repeatInterval);
                break;
            case 3:
                // Method 3 hands the interval straight to the scheduler's periodic mode, with no
                // trigger time.
                mJobBuilder.setPeriodic(alarmParams.repeatInterval);
                break;
            case 4:
                // Method 4 turns the window into a delay: it starts windowStart - now from now and
                // must run within windowLength after that.
                long min = alarmParams.windowStart - System.currentTimeMillis();
                mJobBuilder.setMinimumLatency(min)
                        .setOverrideDeadline(min + alarmParams.windowLength);
                break;
        }

        // A PersistableBundle cannot hold a Bundle, so custom extras are flattened to a string;
        // the params travel as JSON and the business service as its class name, which must be
        // non-null.
        jobExtras.putString("src_alarm_param", alarmParams.toJsonString());
        jobExtras.putString("src_service", clzService.getName());
        if (customExtras != null) {
            jobExtras.putString("src_extras", Utils.bundleToString(customExtras));
        }
        mJobBuilder.setExtras(jobExtras);
        return mJobBuilder.build();
    }

    /**
     * A single thread drains the queue, so external messages are bound and sent one at a time in
     * enqueue order.
     */
    private class ExternalMsgSender extends Thread {
        private LinkedBlockingQueue<ProcessMessage> mInterMsgQueue;
        /**
         * Volatile because sendMessage(), exit() and the run loop read it from different threads.
         */
        private volatile boolean mStartFlag;

        public ExternalMsgSender() {
            mInterMsgQueue = new LinkedBlockingQueue<>();
        }

        public void sendMessage(final ProcessMessage msg) {
            // The thread starts on the first external message; start() is synchronized and checks
            // the flag again, so concurrent first sends start it only once.
            if (!mStartFlag) {
                start();
            }
            mInterMsgQueue.add(msg);
            Logger.i(TAG, "Add message to the queue, queue size = " + mInterMsgQueue.size());
        }

        private void doSend(ProcessMessage msg) throws RemoteException {
            // Messages without a destination cannot be routed to any ipc service and are dropped
            // after logging.
            if (msg == null || msg.getTo() == null) {
                Logger.e(TAG, "External message sender will not send a null message or "
                        + "no-destiny !");
                return;
            }
            Message message = processMessageToMessage(msg);
            ProcessConnection pc = mConnections.get(msg.getTo().getIpcServiceName());
            // A new binding is made when there is no cached connection or its binder is dead.
            // Messages wait in the cache until onServiceConnected() flushes them; a connection
            // still binding is kept, so later messages join its cache.
            if (pc == null || pc.getMessenger() != null && !pc.getMessenger().getBinder().isBinderAlive()) {
                Logger.d(TAG, "Connection not available, create one.");
                // The new connection caches the original message followed by the death-recipient
                // message, so onServiceConnected() sends them in that order.
                pc = new ProcessConnection();
                pc.addMessage(message);
                pc.addMessage(generateLinkToDeathMessage(msg));
                try {
                    // Only a successful bindService() puts the connection in the map; otherwise
                    // nothing is cached and the next message tries a fresh binding.
                    if (pc.open(mContext, msg.getTo().getClzIpcService())) {
                        mConnections.put(msg.getTo().getIpcServiceName(), pc);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.d(TAG, "Connection available, send message");
                // Locking the connection pairs with the lock in onServiceConnected(): a message
                // either joins the cache before the flush or is sent through the messenger after
                // it, never in between.
                synchronized (pc) {
                    if (pc.getMessenger() == null) {
                        pc.addMessage(message);
                    } else {
                        pc.getMessenger().send(message);
                    }
                }
            }
        }

        @Override
        public synchronized void start() {
            Logger.i(TAG, "Start external message sender.");
            if (!mStartFlag) {
                mStartFlag = true;
                super.start();
            }
        }

        public void exit() {
            mStartFlag = false;
            Logger.i(TAG, "Exit external message sender");
        }

        @Override
        public void run() {
            while (mStartFlag) {
                try {
                    ProcessMessage pm = mInterMsgQueue.take();
                    doSend(pm);
                    // The 10 ms pause after each send spaces out external messages.
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 进程间连接
    private class ProcessConnection implements ServiceConnection {
        /**
         * Null until onServiceConnected() runs; doSend() uses a null value to mean the binding is
         * still in progress.
         */
        private Messenger mMessenger;

        // 缓存创建连接时待发送的消息
        private List<Message> mMessageCache;
        /**
         * Known only after the service connects; close() and the death handling rely on it for the
         * map key.
         */
        private ComponentName mComponentName;

        public ProcessConnection() {
            mMessageCache = new ArrayList<>();
        }

        public Messenger getMessenger() {
            return mMessenger;
        }

        synchronized public void addMessage(Message msg) {
            mMessageCache.add(msg);
        }

        public boolean open(Context context, Class<? extends AbstractIpcService> ipcService) {
            if (context == null) {
                return false;
            }
            Logger.d(TAG, "Create a connection to " + ipcService.getName());
            Intent bindIntent = new Intent(context, ipcService);
            // BIND_AUTO_CREATE starts the target ipc service, and so its process, if it is not
            // already running.
            return context.bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
        }

        public void close(Context context) {
            if (context == null) {
                return;
            }

            try {
                Logger.d(TAG, "ready to unbind " + mComponentName.getClassName());
                // A successful unbind does not remove the map entry here; the entry stays until it
                // is replaced or onServiceDisconnected() runs.
                context.unbindService(this);
            } catch (Exception e) {
                if (mComponentName != null) {
                    mConnections.remove(mComponentName.getClassName());
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            mComponentName = name;
            // The class name from the bound component is the ipc service class name, so it matches
            // the key that doSend() looks up.
            final String className = mComponentName.getClassName();

            try {
                // When the remote process dies, the current process is told which service died and
                // this connection is unbound.
                service.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        service.unlinkToDeath(this, 0);
                        mProcess.onOtherProcessDead(className);
                        close(mContext);
                    }
                }, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Logger.d(TAG, className + " connected.");

            // Cached messages go out in insertion order: the original message first, then the
            // death-recipient message. The messenger is set and the connection registered under the same lock, only
            // after linking to death, so doSend() sends through it from now on and its messages
            // follow the cached ones.
            synchronized (this) {
                mMessenger = new Messenger(service);
                mConnections.put(className, this);
                for (Message msg : mMessageCache) {
                    try {
                        mMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mMessageCache.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, name.getClassName() + " disconnected.");
            // Removing the entry makes the next doSend() for this service open a new connection
            // instead of reusing a dead one.
            mConnections.remove(name.getClassName());

            Logger.d(TAG, mConnections.size() + " connections left");
        }
    }

    /**
     * Supplied through init() and handed out by getLogPrinter().
     */
    public interface ILogPrinter {
        void printLog(int priority, String tag, String msg);
    }

    /**
     * Supplied through init() and handed out by getStatistician(); stat() takes the collected
     * parameters and a flag for skipping sampling.
     */
    public interface IStatistician {
        String KEY_ACTION = "key_action";
        int sampleRate(String action);
        void stat(HashMap<String, String> params, boolean noSample);
    }
}
