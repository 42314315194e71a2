/*
 * Base for business modules owned by a process; each module holds its process, a running flag and
 * a category. startService and stopService toggle the flag and report only real state changes to
 * the process hooks, so repeated calls do nothing. MessageDispatcher calls startService before
 * each handleMessage, so a module starts on its first delivered message.
 */
package com.uc.processmodel;

import android.content.Context;

import com.uc.processmodel.utils.Utils;

/**
 * 业务基类，所有在进程内存在的业务模块都必须继承于此。
 * 虽然文档里各处都是使用{@link AbstractRemoteService}描述，但由于本框架工作在Android的多进程环境下，
 * 同一个App内的进程几乎都是从同一份APK中孕育出来的，所以请注意，内存中可能同时从属于不同进程的
 * {@link AbstractRemoteService}对象虽然通常被命名为同一个对象，但是实际上它们是不同的。
 */
public abstract class AbstractRemoteService {
    /**
     * 所属进程
     */
    protected AbstractProcess mProcess;

    /**
     * 是否正在运行
     */
    protected boolean isRunning;
    
    /**
     * 业务类型
     */
    private int mCategory;

    /**
     * 创建一个业务
     * 子类创建时{@link AbstractRemoteService}会将{@link AbstractProcess}对象引用保存下来，供后续自身内部使用
     * 
     * @param process 所属进程
     */
    public AbstractRemoteService(AbstractProcess process) {
        mProcess = process;
        // Category 0 means uncategorized; a business message reaches this module only when its own
        // category is also 0.
        mCategory = 0x0;
    }
    
    /**
     * 创建一个业务
     * 子类创建时{@link AbstractRemoteService}会将{@link AbstractProcess}对象引用保存下来，供后续自身内部使用
     * 
     * @param process 所属进程
     * @param category 所属业务分类
     */
    public AbstractRemoteService(AbstractProcess process, int category) {
        // Validation runs before any field is set, and the value appears in hex in the message;
        // for example, 16384 is shown as 4000.
        if(!Utils.isBusinessCategoryValid(category)) {
            throw new IllegalArgumentException(
                    "businessCategory取值区间为[0x1,0x3fff], 当前取值为：" + Integer.toHexString(category));
        }
        mProcess = process;
        mCategory = category;
    }

    /**
     * 启动业务，未运行时通知{@link AbstractProcess}
     */
    public void startService(){
        if(isRunning){
            return;
        }

        // The flag is set before the callback, so a startService call made from
        // onBusinessServiceStart returns at once.
        isRunning = true;

        mProcess.onBusinessServiceStart(this);
    }

    /**
     * 停止业务，运行中时通知{@link AbstractProcess}
     */
    public void stopService(){
        if(!isRunning){
            return;
        }

        isRunning = false;

        mProcess.onBusinessServiceStop(this);
    }


    /**
     * 处理从{@link AbstractProcess}分发下来的消息。
     * 在此方法中，业务模块需要搞清楚从外部传递进来的消息是否是自己关心的消息，有可能传递过来的不是自己需要的消息，此时需要自行甄别是否进行处理。
     * @param msg 需要进行处理的消息
     */
    public abstract void handleMessage(ProcessMessage msg);
    
    /**
     * 获取业务分类，由其内部管理，只能获取，不能设置
     * 
     * @return int 返回业务分类，若返回为0则表示无分类
     */
    public int getCategory(){
        return mCategory;
    }
    
    /**
     * 获取所属进程的Context，所属进程为空时返回null
     * 
     * @return
     */
    protected Context getContext(){
        if(mProcess == null){
            return null;
        }else{
            return mProcess.getContext();
        }
    }
}
