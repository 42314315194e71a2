/*
 * Per-process hub that initializes the service manager, dispatcher and client the first time a
 * bound IPC or job service reports creation, then routes incoming messages to business modules.
 * Both service kinds call bindIpcService or bindJobService from onCreate, which records the
 * application context and registers this object as their IComponentCallback; onComponentCreate
 * then runs init once, guarded by mHasInit. Messages arrive through the Handler callback from a
 * Messenger, or through handleMessage(ProcessMessage), which posts dispatch onto the same handler.
 * Subclasses supply the lifecycle hooks and may return a HandlerThread to move dispatch off the
 * main looper.
 */
package com.uc.processmodel;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.uc.processmodel.utils.Logger;
import com.uc.processmodel.utils.Statistician;

/**
 * 进程基类，所有的有可能出现进程启动的情况都需要继承此类。
 * 进程承载着来自外部的各种消息，且将消息分发给内部的各个业务模块。
 * 虽然文档里各处都是使用{@link AbstractProcess}描述，但由于本框架工作在Android的多进程环境下，
 * 同一个App内的进程几乎都是从同一份APK中孕育出来的，所以请注意，内存中可能同时从属于不同进程的
 * {@link AbstractProcess}对象虽然通常被命名为同一个对象，但是实际上它们是不同的。
 */
public abstract class AbstractProcess implements IComponentCallback, Handler.Callback {
    private static final String TAG = "process_process";
    //其中ProcessDescription作为进程抽象与特定进程一一对应
    private ProcessDescriptor mDescriptor;
    /**
     * This is set only after onProcessCreate returns and stops init from running again on later
     * component creations.
     */
    private boolean mHasInit;
    private Context mContext;
    /**
     * MessageDispatcher reads this flag to send broadcast and alarm register/unregister commands
     * to resident services.
     */
    public boolean isResidentServer;

    private Handler mHandler;

    private AbstractIpcService mIpcService;

    private Service mJobService;

    protected AbstractProcess(ProcessDescriptor mDescriptor) {
        this.mDescriptor = mDescriptor;
    }

    public Handler getHandler(){
        if(mHandler == null){
            // The handler is created lazily and cached, so the looper choice is fixed at the first
            // call.
            mHandler = new Handler(getHandlerThread() == null ? Looper.getMainLooper() : getHandlerThread().getLooper(), this);
        }
        return mHandler;
    }

    /**
     * 添加一个业务模块。
     * 每个业务模块必须使用此方法注册到进程列表中。
     * 此接口需要子类进行调用来向进程内添加模块。
     *
     * @param service
     */
    public void addBusinessService(AbstractRemoteService service) {
        RemoteServiceManager.getInstance().addService(service);
    }

    /**
     * 为进程绑定一个ipc服务。
     * 框架会在{@link AbstractIpcService#onCreate()}中自动调用此方法为父子类建立联系。
     *
     * @param service
     */
    public void bindIpcService(AbstractIpcService service) {
        // Only the first bound service's application context is kept.
        if(mContext == null){
            mContext = service.getApplicationContext();
        }
        mIpcService = service;
        mIpcService.setCallback(this);
    }

    public void bindJobService(AbstractJobService service){
        if(mContext == null){
            mContext = service.getApplicationContext();
        }
        service.setCallback(this);
        mJobService = service;
    }

    public AbstractIpcService getIpcService() {
        return mIpcService;
    }

    /**
     * The component name is ignored; the single stored job service is returned, or null if none is
     * bound.
     */
    public AbstractJobService getJobService(ComponentName componentName){
        return (AbstractJobService)mJobService;
    }

    public Context getContext() {
        return mContext;
    }

    public ProcessDescriptor getProcessDescriptor() {
        return this.mDescriptor;
    }

    /**
     * 进程退出：先回调{@link #onProcessExit()}，再结束进程。
     */
    protected void exit(){
        // Subclass cleanup runs before System.exit(0) ends the process.
        onProcessExit();
        System.exit(0);
    }

    /**
     * 进程创建之初调用此接口。
     * 此接口只能由{@link AbstractProcess}调用。
     * 初始化服务管理、消息分发器和客户端后回调{@link #onProcessCreate()}。
     */
    private void init(){
        // The managers and client receive this process before onProcessCreate runs, so the
        // subclass hook sees them already initialized.
        RemoteServiceManager.getInstance().init(this);

        MessageDispatcher.getInstance().init(this);
        ProcessClient.getInstance().setProcess(this);


        onProcessCreate();
        // Because the flag is set after the hook, an exception in onProcessCreate leaves init to
        // run again at the next component creation.
        mHasInit = true;
    }


    /**
     * 进程创建时的回调。
     * 子类在此方法内将所有的Service进行初始化。
     */
    protected abstract void onProcessCreate();

    /**
     * 在进程销毁之前回调。
     * 将所有使用的Service进行销毁。
     */
    protected abstract void onProcessExit();

    @Override
    public void onComponentCreate(ComponentName component, boolean isIpcService) {
        Logger.d(TAG, component.getClassName() +" created, is a ipcService: " + isIpcService);
        if(!mHasInit){
            init();
        }
    }

    @Override
    public void onComponentDestroy(ComponentName component, boolean isIpcService) {
        // On N_MR1 and below, a job service destroy leaves mJobService set.
        if(isIpcService && mIpcService != null){
            mIpcService.setCallback(null);
            mIpcService = null;
        }else if(!isIpcService && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            mJobService = null;
        }

        // When both references are null, no component remains bound; this case is only logged.
        if(mIpcService == null && mJobService == null) {
            Logger.e(TAG, component.getClassName() + " 绑定组件数量为0， 可能成为了一个空进程！");
        }
    }

    /**
     * 业务模块的{@link AbstractRemoteService#startService()}被调用时回调。
     * 子类需要实现此接口来决定某些特定的本地Service何时做某些工作。
     *
     * @param service
     */
    protected abstract void onBusinessServiceStart(AbstractRemoteService service);

    /**
     * 业务模块的{@link AbstractRemoteService#stopService()}被调用时回调。
     * 子类需要实现此接口来决定某些特定的本地Service何时做某些工作。
     *
     * @param service
     */
    protected abstract void onBusinessServiceStop(AbstractRemoteService service);

    /**
     * 其他进程销毁时得到通知。
     *
     * @param name
     */
    protected abstract void onOtherProcessDead(String name);

    @Override
    public boolean handleMessage(Message msg) {
        // The message is rebuilt from the Message's data bundle and counted before the death-link
        // check, so death-link messages are counted too.
        ProcessMessage processMessage = ProcessMessage.fromBundle(msg.getData());

        Statistician.statRcvMessage(processMessage);

        // A system death-recipient message is never dispatched; it only links a death callback to the
        // sender's IPC service.
        if(processMessage.getType() == ProcessMessage.MESSAGE_TYPE_SYSTEM
                && processMessage.getId() == ProcessMessage.MESSAGE_BIND_DEATH_RECIPIENT){
            //此消息的作用是将给对端注册Death回调
            ProcessDescriptor death = processMessage.getFrom();
            Logger.i(TAG, "Link to death: " + (death == null ? null : death.getProcessClzName()));
            // The raw Message and the sender's IPC service class, or null when the sender is
            // unknown, are handed to ProcessClient.
            ProcessClient.getInstance().linkToDeath(msg, death == null ? null : death.getClzIpcService());
            return false;
        }

        Logger.i(TAG, "Dispatch a message from: "
                + (processMessage.getFrom() == null ? null : processMessage.getFrom().getProcessClzName()));
        MessageDispatcher.getInstance().dispatchMessage(processMessage);

        // True marks the Message handled; the false above lets Handler fall through to its own
        // handleMessage.
        return true;
    }

    public boolean handleMessage(final ProcessMessage processMessage) {
        if(processMessage != null) {
            Statistician.statRcvMessage(processMessage);

            // Posting keeps internal messages on the same looper thread as IPC messages, and they
            // are dispatched in posting order.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, "Dispatch a message from internal.");
                    MessageDispatcher.getInstance().dispatchMessage(processMessage);
                }
            });
            return true;
        }
        return false;
    }

    protected HandlerThread getHandlerThread() {
        // The default of null keeps the handler on the main looper.
        return null;
    }
}
