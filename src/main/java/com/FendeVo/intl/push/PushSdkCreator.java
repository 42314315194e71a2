/*
 * Factory that the push business SDK calls to get its implementation. The first call builds it
 * under a lock, with a notification strategy using NotificationDelegateAdapter and default stats,
 * a log adapter, and the resident process descriptor. Later calls return the same object.
 */
package com.FendeVo.intl.push;

import android.content.Context;

import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.uc.base.push.business.UpsBizImpl;
import com.uc.base.push.business.core.impl.DefaultStat;
import com.uc.base.push.business.core.notification.DefaultNotificationStrategy;
import com.uc.base.push.business.delegate.IUpsBizFactory;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.common.util.os.ApplicationContext;

public class PushSdkCreator implements IUpsBizFactory {

    private UpsBizImpl mUpsBizImpl;
    private final Object mLock = new Object();

    @Override
    public UpsBizImpl createChannelBizImpl() {
        Context context = ApplicationContext.get();
        // The null check sits inside the lock, so concurrent first calls build one instance and
        // all of them get it.
        synchronized (mLock) {
            if (mUpsBizImpl == null) {

                UpsBizImpl.BuilderTask builderTask = UpsBizImpl.customize(context);

                builderTask.addNotificationStrategy(new DefaultNotificationStrategy.Builder()
                        .setNotificationDelegate(new NotificationDelegateAdapter())
                        .setStatDelegate(new DefaultStat())
                        .build());

                builderTask.setLogDelegate(new PushLogAdapter());

                builderTask.setResidentProcess(ResidentProcess.getDescriptor());

                mUpsBizImpl = builderTask.done();

                // 消息通知数目限制设为 0
                PushSettingModel.getInstance().setShowMessageCountLimit(context, 0);
            }
            return mUpsBizImpl;
        }
    }
}
