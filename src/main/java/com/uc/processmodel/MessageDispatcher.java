/*
 * Process-wide singleton that delivers a received ProcessMessage to the modules of this process.
 * dispatchMessage drops messages addressed to another process class. It then picks resident
 * services for broadcast and alarm registration commands in a resident-server process, or the
 * registered business modules otherwise. Each module is checked by category for business messages
 * and by class filter when the message has filters, then started and handed the message. init must
 * be called with the process before any dispatch, since mProcess is read unconditionally.
 */
package com.uc.processmodel;

import com.uc.processmodel.residentservices.ResidentServiceManager;
import com.uc.processmodel.utils.Logger;
import com.uc.processmodel.utils.Statistician;

import java.util.Iterator;

/**
 * 消息分发器
 */
public class MessageDispatcher{
    private static final String TAG = "process_dispatcher";
    private static MessageDispatcher sInstance;
    private RemoteServiceManager mServiceManager;
    private AbstractProcess mProcess;


    /**
     * Get dispatcher instance
     *
     * @return MessageDispatcher
     */
    public static synchronized MessageDispatcher getInstance(){
        if(sInstance == null){
            sInstance = new MessageDispatcher();
        }
        return sInstance;
    }

    private MessageDispatcher(){
        // The service manager is captured once at construction and stays fixed for the singleton's
        // lifetime.
        mServiceManager = RemoteServiceManager.getInstance();
    }

    /**
     * Initialize dispatcher
     * @param process 调用这个消息分发器的进程实例
     */
    public void init(AbstractProcess process){
        mProcess = process;
    }

    /**
     * 将收到的消息分发给本进程内的模块
     * @param processMessage 收到的消息
     */
    public void dispatchMessage(ProcessMessage processMessage){
        // 消息内容过大时打点
        if(processMessage.getContent().size() > 2048){
            // An oversized message is only recorded; it is still dispatched.
            Statistician.statBadMessage(Statistician.BAD_TYPE_RCV, processMessage);
        }

        ProcessDescriptor processDescriptor = processMessage.getTo();
        //未指定目标进程或目标为本进程时才分发
        if(processDescriptor == null || processDescriptor.getProcessClzName().equals(mProcess.getProcessDescriptor().getProcessClzName())) {
            dispatchInternalMessage(processMessage);
        }
    }

    private void dispatchInternalMessage(ProcessMessage processMessage) {
        //目前仅区分常驻服务
        Iterator<AbstractRemoteService> iterator;
        // Both conditions are needed, so a non-resident process sends even registration commands
        // to its business modules.
        if(mProcess.isResidentServer && isResidentServiceMessage(processMessage)){
            Logger.i(TAG, "Dispatch resident service message");
            iterator = ResidentServiceManager.getInstance().getServiceIterator();
        }else{
            Logger.i(TAG, "Dispatch business message");
            iterator = mServiceManager.getServiceIterator();
        }

        boolean hasFilter = processMessage.hasFilters();
        int category = processMessage.getBusinessCategory();
        int msgType = processMessage.getType();
        while(iterator.hasNext()){
            AbstractRemoteService service = iterator.next();
            //先根据消息类型来做处理
            //仅业务消息根据category划分响应者
            if(msgType == ProcessMessage.MESSAGE_TYPE_BUSINESS &&
                    service.getCategory() != category){
                continue;
            }

            // With filters, only modules whose class is listed get the message; without filters,
            // every module that passed the category check does.
            if(hasFilter){
                if(processMessage.containFilter(service.getClass())){
                    // Starting first activates a stopped module on its first matching message; for
                    // a running module, startService does nothing.
                    service.startService();
                    service.handleMessage(processMessage);
                }
            }else{
                service.startService();
                service.handleMessage(processMessage);
            }
        }
    }

    //非业务消息中，特定的几个命令id交由常驻服务处理
    private boolean isResidentServiceMessage(ProcessMessage message){
        // A business message never goes to resident services, whatever its id.
        if(message.getType() == ProcessMessage.MESSAGE_TYPE_BUSINESS){
            return false;
        }

        short cmd = message.getId();
        return cmd == ProcessMessage.MESSAGE_REGISTER_BROADCAST
                || cmd == ProcessMessage.MESSAGE_UNREGISTER_BROADCAST
                || cmd == ProcessMessage.MESSAGE_REGISTER_ALARM
                || cmd == ProcessMessage.MESSAGE_UNREGISTER_ALARM;
    }
}
