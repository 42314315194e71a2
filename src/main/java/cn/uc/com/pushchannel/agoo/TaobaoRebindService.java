/*
 * Intent service whose only job is to call AgooAssistant.registerAccsForMain when
 * AgooChannelService asks for a rebind.
 */
package cn.uc.com.pushchannel.agoo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.uc.com.pushchannel.core.utils.component.IntentServiceEx;

/**
 * 淘宝推送注册服务
 */
public class TaobaoRebindService extends IntentServiceEx {
    private static final String TAG = "channel_agoo";

    public TaobaoRebindService() {
        //构造函数参数为线程名
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void runIntentInService(Context context, Intent intent) {
        intent.setClass(context, TaobaoRebindService.class);
        // Any failure to start the service is printed and swallowed, so refresh and execInit still
        // go on to registerAccsForChannel.
        try {
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The superclass result is discarded. START_NOT_STICKY means the system does not recreate
        // this service after killing it unless intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Log.i(TAG, "TaobaoRebindService:onHandleIntent:" + intent.getAction());
            AgooAssistant.getInstance().registerAccsForMain(getApplicationContext());
        }
    }
}
