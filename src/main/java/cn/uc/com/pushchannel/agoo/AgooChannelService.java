/*
 * Push-channel service that drives Agoo registration for the process framework. Its lifecycle
 * hooks call AgooAssistant.registerAccsForChannel directly. execInit and refresh also start
 * TaobaoRebindService with the bind action, which leads to registerAccsForMain and the alias bind.
 * refresh forces that rebind roughly once an hour using a stored timestamp, and otherwise rebinds
 * only while the bind flag is unset. Business messages carrying a message id are turned into click
 * or dismiss reports to TaobaoRegister, and instances come only from Builder, which also
 * initialises AgooAssistant.
 */
package cn.uc.com.pushchannel.agoo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.uc.com.pushchannel.core.AbsChannelService;
import cn.uc.com.pushchannel.core.delegate.IParamsProvider;
import cn.uc.com.pushchannel.core.utils.FileFlags;
import cn.uc.com.pushchannel.core.utils.SettingModel;
import cn.uc.com.pushchannel.core.utils.assist.TimeUtil;
import cn.uc.com.pushchannel.resident.ResidentProcessConst;

import com.taobao.agoo.TaobaoRegister;
import com.uc.common.util.os.ApplicationContext;
import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.ProcessMessage;

/**
 * 淘宝push的包pushservice服务
 */
public class AgooChannelService extends AbsChannelService {
    private static final String TAG = "channel_agoo";

    private AgooChannelService(AbstractProcess remoteProcess) {
        super(remoteProcess);

    }

    @Override
    public void handleMessage(ProcessMessage msg) {
        // Only a business message with the click or delete id is handled here; both read the
        // message id string. Everything else goes to the base class.
        if (msg.getType() == ProcessMessage.MESSAGE_TYPE_BUSINESS) {
            short msgId = msg.getId();
            switch (msgId) {
                case ResidentProcessConst.MsgId.MESSAGE_ID_PUSH_ACCS_CLICK_MESSAGE: {
                    onMessageClick(msg.getContent().getString(ResidentProcessConst.KEY.PUSH_MSG_ID));
                    break;
                }

                case ResidentProcessConst.MsgId.MESSAGE_ID_PUSH_ACCS_DELETE_MESSAGE: {
                    onMessageDelete(msg.getContent().getString(ResidentProcessConst.KEY.PUSH_MSG_ID));
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        } else {
            super.handleMessage(msg);
        }
    }

    @Override
    public void preInit(Context aContext, Bundle aBundle) {
        Log.i(TAG, "AgooChannelService:preInit start");
        // preInit registers only. Unlike execInit it does not start the rebind service, so no
        // alias is bound on this path.
        AgooAssistant.getInstance().registerAccsForChannel(aContext);
    }

    @Override
    public void execInit(Context aContext, Bundle extras) {
        Log.i(TAG, "AgooChannelService:execInit start");
        AgooAssistant.getInstance().registerAccsForChannel(aContext);
        // TaobaoRebindService logs the action but does not check it; any non-null intent there
        // triggers registerAccsForMain.
        Intent intent = new Intent(ACTION_TRIGGER_AGOO_BIND);
        TaobaoRebindService.runIntentInService(aContext, intent);
    }

    @Override
    public void refresh(Context aContext, Bundle extras) {
        Log.i(TAG, "AgooChannelService:refresh start");
        if (checkRefreshInterval()) {
            Log.i(TAG, "AgooChannelService:refresh main process, pass checkRefreshInterval");
            //每隔一个小时 强制注册
            Intent intent = new Intent(ACTION_TRIGGER_AGOO_BIND);
            TaobaoRebindService.runIntentInService(aContext, intent);
            // The timestamp is written only after a forced rebind, so the next forced one waits a
            // full hour from this point.
            SettingModel.saveSetting(aContext, "setting_channel_refresh_timestamp_agoo", System.currentTimeMillis());
        } else {
            // Within the hour, a rebind is requested only when no alias bind has succeeded. The
            // flag is set in AgooAssistant after setAlias succeeds.
            boolean hasBindUser = FileFlags.getFlag("FCCBD7E9F979AAEE181ABE64A78727CE");
            Log.i(TAG, "AgooChannelService:refresh main process, hasBindUser:" + hasBindUser);
            if (!hasBindUser) {
                Intent intent = new Intent(ACTION_TRIGGER_AGOO_BIND);
                TaobaoRebindService.runIntentInService(aContext, intent);
            }
        }
        // Runs whether or not a rebind was requested above.
        AgooAssistant.getInstance().registerAccsForChannel(aContext);
        Log.i(TAG, "AgooChannelService:refresh end");
    }

    private static final String ACTION_TRIGGER_AGOO_BIND = "trigger_agoo_bind";

    private boolean checkRefreshInterval() {
        boolean result = false;
        long lastTime = SettingModel.getLongSetting(ApplicationContext.get(), "setting_channel_refresh_timestamp_agoo");
        // True when no timestamp is stored (0 or less), or when more than an hour has passed;
        // e.g. last 1000000 and now 4600001 gives true.
        if (lastTime <= 0 || (System.currentTimeMillis() - lastTime) > TimeUtil.AN_HOUR) {
            result = true;
        }
        return result;
    }

    // 点击通知回调
    public void onMessageClick(String messageID) {
        Log.i(TAG, "AGOOPushChannel:onMessageClick");
        // A null id is ignored rather than reported.
        if (messageID != null) {
            TaobaoRegister.clickMessage(ApplicationContext.get(), messageID, "");
        }
    }

    //删除消息回调
    public void onMessageDelete(String messageID) {
        Log.i(TAG, "AGOOPushChannel:onMessageDelete");
        if (messageID != null) {
            TaobaoRegister.dismissMessage(ApplicationContext.get(), messageID, "");
        }
    }

    /**
     * The raw provider field is why unchecked warnings are suppressed.
     */
    @SuppressWarnings("unchecked")
    public static class Builder {
        private AbstractProcess mAbstractProcess;
        private IParamsProvider mParamsProvider = null;
        private IThreadPool mThreadPool;

        public Builder setParamsProvider(IParamsProvider<AgooParams> provider) {
            this.mParamsProvider = provider;
            return this;
        }

        public Builder setThread(IThreadPool iThreadPool) {
            this.mThreadPool = iThreadPool;
            return this;
        }

        public Builder setProcess(AbstractProcess abstractProcess) {
            this.mAbstractProcess = abstractProcess;
            return this;
        }

        /**
         * build overwrites the provider and pool in the AgooAssistant singleton, so the settings
         * of the most recently built service apply to all registrations. An unset pool leaves null
         * there, which triggers the fallback executor.
         */
        public AgooChannelService build() {
            AgooChannelService service = new AgooChannelService(mAbstractProcess);
            AgooAssistant.init(mThreadPool, mParamsProvider);
            return service;
        }
    }

}
