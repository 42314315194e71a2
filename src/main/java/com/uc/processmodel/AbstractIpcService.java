/*
 * Android Service base that links itself to a process object on creation and exposes that
 * process's handler to clients through a Messenger. onCreate binds to the process, which installs
 * itself as callback, and then reports creation; onDestroy reports destruction before system
 * teardown.
 */
package com.uc.processmodel;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Android Service as a ipc service.
 */
public abstract class AbstractIpcService extends Service {
    //用于监听Service创建情况
    private IComponentCallback mComponentCallback;
    
    public void setCallback(IComponentCallback componentCallback){
        mComponentCallback = componentCallback;
    }

    @Override
    public void onCreate() {
        // This must come before the callback check, because bindIpcService is what sets
        // mComponentCallback; without it the creation report would be skipped.
        getProcess().bindIpcService(this);
        super.onCreate();
        if(mComponentCallback != null){
            mComponentCallback.onComponentCreate(new ComponentName(getApplicationContext(), getClass()), true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if(mComponentCallback != null){
            mComponentCallback.onComponentDestroy(new ComponentName(getApplicationContext(), getClass()), true);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns a new Messenger over the same process handler, so messages land in
        // AbstractProcess.handleMessage(Message).
        return new Messenger(getProcess().getHandler()).getBinder();
    }

    /**
     * 获取进程对象，进行Service与进程对象间对象的关联
     * 
     * @return AbstractProcess 返回进程对象
     */
    protected abstract AbstractProcess getProcess();
}
