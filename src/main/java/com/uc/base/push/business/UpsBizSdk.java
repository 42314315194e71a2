/*
 * Static entry points that register UpsBizService on a process and send push and click events to
 * it as ProcessMessages. onMessage and statClick pack their arguments into a Bundle using
 * UpsBizService's keys and send a business message, filtered to UpsBizService, for the given user
 * descriptor. Each comes in two forms, with and without an explicit int process argument.
 */
package com.uc.base.push.business;

import android.os.Bundle;

import com.uc.base.push.business.delegate.IUpsBizFactory;
import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessDescriptor;
import com.uc.processmodel.ProcessMessage;

public class UpsBizSdk {
    /**
     * Written by init and read nowhere else here; it stays 0 until init runs.
     */
    public static int sProcessBussinessCategory;

    /**
     * Calls createChannelBizImpl once just to read the category. For a category of 0 or below, the
     * service is registered with the constructor that takes no category.
     */
    public static void init(AbstractProcess process, IUpsBizFactory bizFactory) {
        sProcessBussinessCategory = bizFactory.createChannelBizImpl().getBusinessCategory();
        if (sProcessBussinessCategory > 0) {
            process.addBusinessService(new UpsBizService(process, bizFactory, sProcessBussinessCategory));
        } else {
            process.addBusinessService(new UpsBizService(process, bizFactory));
        }
    }

    /**
     * Sent with id ID_PUSH_MSG_HANDLE. UpsBizService drops the message when msg or channelName is
     * empty; msgId may be null.
     */
    public static void onMessage(int process, String msgId, String msg, String channelName, ProcessDescriptor user) {
        ProcessMessage message = ProcessMessage.obtainBusinessMessage(process, UpsBizService.ID_PUSH_MSG_HANDLE, null, user);
        message.setContent(createMessageBundle(msgId, msg, channelName));
        message.putServiceFilter(UpsBizService.class);
        ProcessClient.getInstance().sendMessage(message);
    }

    public static void onMessage(String msgId, String msg, String channelName, ProcessDescriptor user) {
        ProcessMessage message = ProcessMessage.obtainBusinessMessage(UpsBizService.ID_PUSH_MSG_HANDLE, null, user);
        message.setContent(createMessageBundle(msgId, msg, channelName));
        message.putServiceFilter(UpsBizService.class);
        ProcessClient.getInstance().sendMessage(message);
    }

    /**
     * useDefaultIcon is sent as an int, and the service treats any nonzero value as true, so 2
     * means the default icon. The service reads carrier back with -1 as its default.
     */
    public static void statClick(int process, String msg, int useDefaultIcon, int carrier, ProcessDescriptor user) {
        Bundle bundle = createStatClickBundle(msg, useDefaultIcon, carrier);
        ProcessMessage message = ProcessMessage.obtainBusinessMessage(process, UpsBizService.ID_PUSH_MSG_CLICK, null, user);
        message.setContent(bundle);
        message.putServiceFilter(UpsBizService.class);
        ProcessClient.getInstance().sendMessage(message);
    }

    public static void statClick(String msg, int useDefaultIcon, int carrier, ProcessDescriptor user) {
        Bundle bundle = createStatClickBundle(msg, useDefaultIcon, carrier);
        ProcessMessage message = ProcessMessage.obtainBusinessMessage(UpsBizService.ID_PUSH_MSG_CLICK, null, user);
        message.setContent(bundle);
        message.putServiceFilter(UpsBizService.class);
        ProcessClient.getInstance().sendMessage(message);
    }

    private static Bundle createMessageBundle(String msgId, String msg, String channelName) {
        Bundle bundle = new Bundle();
        bundle.putString(UpsBizService.KEY_MSG_ID, msgId);
        bundle.putString(UpsBizService.KEY_PUSH_MESSAGE, msg);
        bundle.putString(UpsBizService.KEY_CHANNEL, channelName);
        return bundle;
    }

    /**
     * These keys are the ones UpsBizService.onPushMsgClick reads.
     */
    private static Bundle createStatClickBundle(String msg, int useDefaultIcon, int carrier) {
        Bundle bundle = new Bundle();
        bundle.putString(UpsBizService.KEY_PUSH_CONTENT, msg);
        bundle.putInt(UpsBizService.KEY_PUSH_USE_DEF_ICON, useDefaultIcon);
        bundle.putInt(UpsBizService.KEY_PUSH_CARRIER, carrier);
        return bundle;
    }
}
