/*
 * Receives business messages for the resident process and turns a first-awake notice from
 * ResidentIpcService into an awake statistic; all other messages are ignored.
 */
package cn.uc.com.pushchannel.resident;

import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.AbstractRemoteService;
import com.uc.processmodel.ProcessMessage;

public class PushChannelService extends AbstractRemoteService
{
    public PushChannelService(AbstractProcess process) {
        super(process);
    }

    @Override
    public void handleMessage(ProcessMessage processMessage) {
        if (processMessage.getType() == ProcessMessage.MESSAGE_TYPE_BUSINESS) {
            switch (processMessage.getId()) {
                case ResidentProcessConst.MsgId.MESSAGE_ID_RESIDENT_AWAKE:
                    int type = processMessage.getContent().getInt(ResidentProcessConst.KEY.TYPE);
                    String event = processMessage.getContent().getString(ResidentProcessConst.KEY.EVENT);
                    boolean isFirstAwake = processMessage.getContent().getBoolean(ResidentProcessConst.KEY.FIRST_AWAKE);
                    // ResidentIpcService sets this flag only on the first start command of each
                    // service instance, so repeated starts of the same instance send no stat.
                    if (isFirstAwake){
                        MultiProcessStatHelper.statAwakeFrom(type, event);
                    }
                    break;
            }
        }
    }
}
