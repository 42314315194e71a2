/*
 * Process-wide singleton that configures the ACCS client and registers the device for Agoo push.
 * init stores a params provider and a thread pool in the single instance, and both public entry
 * points read their params from that provider, so init must run first. registerAccsForChannel
 * configures and registers on the calling thread and only logs the result. registerAccsForMain
 * does the same work on the thread pool. After a successful registration it binds the unique id as
 * an alias and sets a file flag, which AgooChannelService.refresh reads to decide whether to
 * rebind.
 */
package cn.uc.com.pushchannel.agoo;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import anet.channel.strategy.dispatch.HttpDispatcher;

import cn.uc.com.pushchannel.core.delegate.IParamsProvider;
import cn.uc.com.pushchannel.core.utils.FileFlags;
import cn.uc.com.pushchannel.core.utils.assist.SystemUtil;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.client.GlobalConfig;
import com.taobao.accs.utl.ALog;
import com.taobao.agoo.ICallback;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.android.agoo.common.Config;

/**
 * 淘宝推送的工具类
 */

class AgooAssistant {
    private static final String TAG = "channel_agoo";

    private static final AgooAssistant mInstance = new AgooAssistant();

    private AgooAssistant() {
    }

    public static AgooAssistant getInstance() {
        return mInstance;
    }

    private static final String CHANNEL_HOST = "channel.push.example";
    private static final String IN_APP_HOST = "inapp.push.example";
    private IParamsProvider<AgooParams> mParamsProvider;
    private static final String AUTO_CODE = "";
    private IThreadPool mThreadPool;

    /**
     * Called from AgooChannelService.Builder.build, which writes into the one shared instance, so
     * the last call decides the provider and pool for every caller. A null pool is allowed, and
     * registerAccsForMain then creates its own executor.
     */
    public static void init(IThreadPool iThreadPool, IParamsProvider<AgooParams> iParamsProvider) {
        getInstance().mThreadPool = iThreadPool;
        getInstance().mParamsProvider = iParamsProvider;
    }

    // 初始化accs
    private static void initAccsClient(Context context, AgooParams params) {
        // Runs at the start of both registration paths, so ACCS is configured again before each
        // TaobaoRegister.register call.
        Log.i(TAG, "initAccsClient, start");

        ALog.setUseTlog(false);
        anet.channel.util.ALog.setUseTlog(false);

        AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
        builder.setAppKey(params.getAppkey())
                .setConfigEnv(0)   // 设置环境
                .setTag("default")   // 配置标签
                .setAppSecret(params.getAppSecret())
                .setInappHost(IN_APP_HOST)
                .setChannelHost(CHANNEL_HOST)
                .setAutoCode(AUTO_CODE)
                .setKeepAlive(true);       // 锁屏保持链接
        // HttpDispatcherclient 功能关闭
        HttpDispatcher.getInstance().setEnable(false);

        // ACCS对外主类init
        try {
            // An AccsException is only printed. The daemon, message-service and cookie settings
            // below still run, and the caller still goes on to register.
            ACCSClient.init(context, builder.build());
        } catch (AccsException e) {
            e.printStackTrace();
        }

        // 低版本系统的常驻进程中关闭agoo守护服务
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            // The daemon flag is cleared only on KitKat and below, only in the resident process,
            // and only while it is still enabled.
            if (SystemUtil.isResidentProcess() && Config.isEnableDaemonServer(context)){
                Config.setDaemonServerFlag(context, false);
            }
        }

        // 注册应用服务，接收消息和反馈处理均在此服务
        TaobaoRegister.setAgooMsgReceiveService(TaobaoIntentService.class.getName());

        // 关闭cookie
        GlobalConfig.enableCookie = false;
        Log.i(TAG, "initAccsClient, end");
    }

    // 注册，绑定数据，反馈到服务端
    private static void registerAccs(final Context aContext, final AgooParams aAgooParams) {
        // Unlike registerAccsForChannel, a registration that reports success is followed by an
        // alias bind with the unique id. An AccsException from register is rethrown unchecked.
        Log.i(TAG, "registerAccsForMain, start");
        // 初始化
        initAccsClient(aContext, aAgooParams);

        final String appKey = aAgooParams.getAppkey();
        final String appSecret = aAgooParams.getAppSecret();
        final String ttid = aAgooParams.getTTID();
        final String uniqueId = aAgooParams.getUniqueID();
        try {
            TaobaoRegister.register(aContext, "default", appKey, appSecret, ttid, new IRegister() {
                @Override
                public void onSuccess(final String deviceToken) {
                    Log.i(TAG, "registerAccsForMain, on Reg Suc:" + deviceToken + ",uniqueId:" + uniqueId);
                    // 注册成功后绑定别名
                    TaobaoRegister.setAlias(aContext, uniqueId, new ICallback() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "registerAccsForMain, on Bind Suc:");
                            // Only a successful bind sets this flag, and
                            // AgooChannelService.refresh reads the same key to trigger a rebind
                            // while it is false. Nothing here clears it.
                            FileFlags.setFlag("FCCBD7E9F979AAEE181ABE64A78727CE", true);
                        }

                        @Override
                        public void onFailure(final String errCode, final String errMsg) {
                            // A bind failure only logs, so the flag keeps whatever value it had.
                            Log.i(TAG, "registerAccsForMain, on Bind onFailure:" + errCode);
                        }
                    });
                }

                @Override
                public void onFailure(final String errCode, final String errDesc) {
                    // When registration fails, no alias bind is attempted and the flag is left
                    // untouched.
                    Log.i(TAG, "registerAccsForMain, on Reg Fail:" + errCode);
                }
            });
        } catch (AccsException e) {
            // The runnable in registerAccsForMain does not catch this, so the exception propagates
            // out of the pool task.
            throw new RuntimeException(e);
        }

        Log.i(TAG, "registerAccsForMain, end");
    }

    /**
     * Used by AgooChannelService in preInit, execInit and refresh, on the caller's thread. It
     * registers without binding an alias, so it never sets the bind flag.
     */
    public void registerAccsForChannel(final Context aContext) {
        Log.i(TAG, "registerAccsForChannel, start");
        final AgooParams aAgooParams = mParamsProvider.getParam();

        initAccsClient(aContext, aAgooParams);

        final String appKey = aAgooParams.getAppkey();
        final String appSecret = aAgooParams.getAppSecret();
        final String ttid = aAgooParams.getTTID();

        try {
            TaobaoRegister.register(aContext, "default", appKey, appSecret, ttid, new IRegister() {
                @Override
                public void onSuccess(final String deviceToken) {
                    Log.i(TAG, "registerAccsForChannel, on Reg Success:" + deviceToken);
                }

                @Override
                public void onFailure(final String errCode, final String errDesc) {
                    Log.i(TAG, "registerAccsForChannel, on Reg Fail:" + errCode);
                }
            });
        } catch (AccsException e) {
            // Here a failing register is printed and swallowed, so the service lifecycle calls
            // return normally.
            e.printStackTrace();
        }
        Log.i(TAG, "registerAccsForChannel, end");
    }

    public void registerAccsForMain(final Context aContext) {
        // Params are read on the calling thread before the hand-off, so the task uses the value
        // the provider returns at this moment.
        final AgooParams aAgooParams = mParamsProvider.getParam();

        Log.i(TAG, "registerAccsForMain---");
        // Fallback for when init received no pool. The one-thread executor runs queued
        // registrations one at a time in submission order, and it is kept in mThreadPool so later
        // calls reuse it.
        if (mThreadPool == null) {
            mThreadPool = new IThreadPool() {
                private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);

                @Override
                public void execute(Runnable runnable) {
                    mExecutorService.execute(runnable);
                }
            };
        }

        // Called from TaobaoRebindService.onHandleIntent. This moves registration and alias
        // binding off the caller's thread.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "registerAccsForMain: start");
                registerAccs(aContext, aAgooParams);
                Log.i(TAG, "registerAccsForMain: end");
            }
        });
    }
}
