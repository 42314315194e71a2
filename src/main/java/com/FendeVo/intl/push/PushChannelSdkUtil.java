/*
 * Sets up push for whichever process runs it. The resident process also initialises
 * ResidentProcess. The main and resident processes both configure the push channel SDK with the
 * Agoo channel and this package's delegates, but only the main process then initialises it. Any
 * other process only starts the process-model client.
 */
package com.FendeVo.intl.push;

import android.content.Context;
import android.util.Log;

import cn.uc.com.pushchannel.agoo.AgooChannelService;
import cn.uc.com.pushchannel.core.utils.assist.SystemUtil;
import cn.uc.com.pushchannel.resident.ResidentProcess;
import cn.uc.com.pushchannel.shell.PushChannelSdk;

import com.FendeVo.intl.push.agoo.AgooChannelParam;
import com.uc.processmodel.ProcessClient;

public class PushChannelSdkUtil {

    public static void init(Context context) {
        boolean isResidentProcess = SystemUtil.isResidentProcess();
        boolean isMainProcess = SystemUtil.isMainProcess();
        // This runs before the channel service is built below, so ResidentProcess is already set
        // up when getInstance is called.
        if (isResidentProcess) {
            ResidentProcess.init(true);
        }

        if (isMainProcess || isResidentProcess) {
            // 主进程和驻留进程里初始化消息通道 SDK
            Log.d("channel_agoo", "PushChannelSdk done");

            AgooChannelService service = new AgooChannelService.Builder()
                    .setProcess(ResidentProcess.getInstance())
                    .setParamsProvider(new AgooChannelParam())
                    .build();

            PushChannelSdk.customize(context)
                    .setChannelMessageDelegate(new ChannelMessageDelegate())
                    .setChannelStatDelegate(new ChannelStatDelegate())
                    .addChannelService(service)
                    .done();
            // Both processes register the same configuration, but only the main process calls
            // initilize.
            if (isMainProcess) {
                PushChannelSdk.initilize(context);
            }

        } else {
            // 其它子进程只初始化 ProcessClient
            ProcessClient.getInstance().init(context, null, null);
        }
    }
}
