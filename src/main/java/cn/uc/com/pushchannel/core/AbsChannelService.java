/*
 * Routes the resident process's business messages to a channel's lifecycle steps. handleMessage
 * drops every other message type and takes the Bundle stored under the param key. It then calls
 * preInit, execInit or refresh according to the message id, each with the service's context.
 */
package cn.uc.com.pushchannel.core;

import android.content.Context;
import android.os.Bundle;

import cn.uc.com.pushchannel.resident.ResidentProcessConst;

import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.AbstractRemoteService;
import com.uc.processmodel.ProcessMessage;

/**
 * A push channel living in the resident process: pre-init, init and the process's awake message
 * reach it as business messages and go on to the channel's own steps.
 */
public abstract class AbsChannelService extends AbstractRemoteService {
    private static final String KEY_PARAM = "param";

    public AbsChannelService(AbstractProcess process) {
        super(process);
    }

    /**
     * Runs on the pre-init message; extras is null when that message carried no param Bundle.
     */
    public abstract void preInit(Context context, Bundle extras);

    public abstract void execInit(Context context, Bundle extras);

    public abstract void refresh(Context context, Bundle extras);

    @Override
    public void handleMessage(ProcessMessage msg) {
        if (msg.getType() != ProcessMessage.MESSAGE_TYPE_BUSINESS) {
            return;
        }
        Bundle extras = msg.getContent().getParcelable(KEY_PARAM);
        switch (msg.getId()) {
            case ResidentProcessConst.MsgId.MESSAGE_ID_RESIDENT_PRE_INIT:
                preInit(getContext(), extras);
                break;
            case ResidentProcessConst.MsgId.MESSAGE_ID_RESIDENT_INIT:
                execInit(getContext(), extras);
                break;
            // The process's awake message runs refresh; ids other than these three are ignored.
            case ResidentProcessConst.MsgId.MESSAGE_ID_RESIDENT_AWAKE:
                refresh(getContext(), extras);
                break;
            default:
                break;
        }
    }
}
