/*
 * Android service for the resident process. When created, it starts UdHelper's daemon strategies.
 * On each start command it forwards the wake-up type and event from the intent to the process as
 * an awake message, marking whether this is the first start since the instance was created.
 */
package cn.uc.com.pushchannel.resident;

import android.content.Intent;
import android.util.Log;

import com.uc.processmodel.AbstractIpcService;
import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessMessage;
import com.uc.ud.UdHelper;

import java.util.Locale;

public class ResidentIpcService extends AbstractIpcService
{
    private static final String TAG = "ResidentProcessService";

    /**
     * True until the first onStartCommand; a restarted service is a new instance and so starts at
     * true again.
     */
    private boolean mIsFirstAwake = true;

    public ResidentIpcService() {
        super();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        addDaemon();
    }

    @Override
    protected AbstractProcess getProcess() {
        return ResidentProcess.getInstance();
    }

    private void addDaemon()
    {
        UdHelper.startAllDaemonStrategy(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        int type = -1;
        String event = "";
        // A sticky restart can deliver a null intent, which is sent as type -1 with an empty
        // event; an intent without the event extra yields null instead.
        if (intent != null)
        {
            type = intent.getIntExtra(ResidentProcessConst.KEY.TYPE, -1);
            event = intent.getStringExtra(ResidentProcessConst.KEY.EVENT);
        }
        boolean firstAwake = mIsFirstAwake;
        if (mIsFirstAwake)
        {
            mIsFirstAwake = false;
        }
        ProcessMessage awakeMessage = ProcessMessage.obtainBusinessMessage(ResidentProcessConst.MsgId.MESSAGE_ID_RESIDENT_AWAKE, null, null);
        awakeMessage.getContent().putInt(ResidentProcessConst.KEY.TYPE, type);
        awakeMessage.getContent().putString(ResidentProcessConst.KEY.EVENT, event);
        awakeMessage.getContent().putBoolean(ResidentProcessConst.KEY.FIRST_AWAKE, firstAwake);
        ProcessClient.getInstance().sendMessage(awakeMessage);
        Log.d(TAG, String.format(Locale.getDefault(), "onStartCommand, type = %d, event = %s", type, event));
        return START_STICKY;
    }
}
