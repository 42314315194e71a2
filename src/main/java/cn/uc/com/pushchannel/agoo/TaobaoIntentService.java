/*
 * Set as the Agoo message receive service by AgooAssistant.initAccsClient. Only onMessage does
 * real work: it copies the body, id and task_id extras into a ChannelMessage tagged agoo and
 * passes it to PushChannelProxy. The other callbacks and the lifecycle hooks only log, with the
 * current process name.
 */
package cn.uc.com.pushchannel.agoo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.utils.assist.SystemUtil;
import cn.uc.com.pushchannel.shell.PushChannelProxy;

import com.taobao.agoo.TaobaoBaseIntentService;

/**
 * 淘宝推送 回调
 */
public class TaobaoIntentService extends TaobaoBaseIntentService {
    private static final String TAG = "channel_agoo";

    public TaobaoIntentService() {
        Log.i(TAG, "push, TaobaoIntentService:constructor, processName:" + SystemUtil.getCurrentProcessName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "push, TaobaoIntentService:onDestroy, processName:" + SystemUtil.getCurrentProcessName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "push, TaobaoIntentService:onCreate, processName:" + SystemUtil.getCurrentProcessName());
    }

    /**
     * 接收透传消息，转交给推送通道处理
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // A missing extra yields null, which is passed into the builder unchanged.
        String messageText = intent.getStringExtra("body");
        String msgId = intent.getStringExtra("id");
        String taskId = intent.getStringExtra("task_id");
        ChannelMessage message = ChannelMessage.newBuilder("agoo")
                .setTbMsgId(msgId)
                .setTbTaskId(taskId)
                .setMsgBody(messageText).create();
        PushChannelProxy.getInstance().onMessage(message);
        Log.i(TAG, "push, TaobaoIntentService:onMessage");
    }

    /**
     * 错误回调
     */
    @Override
    protected void onError(Context context, String errorId) {
        // Errors are only logged. No retry or re-registration starts from here.
        Log.i(TAG, "push, TaobaoIntentService:onError, errorId:" + errorId);
    }

    /**
     * 注册状态回调
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "push, TaobaoIntentService:onRegistered, registered:" + registrationId);
    }

    /**
     * 注销状态回调
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "push, TaobaoIntentService: onUnregistered, registrationId:" + registrationId);
    }

}
