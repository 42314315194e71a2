package com.uc.base.push.business.core.notification;

import android.content.Context;

import com.uc.base.push.business.delegate.INotificationStrategy;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.utils.PushIconLoader;
import com.uc.base.push.business.utils.PushNotificationWakeLock;
import com.uc.base.push.business.utils.PushUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息推送通知栏管理类，管理消息显示策略和显示回调
 */
public class PushNotificationManager implements AbstractNotificationStrategy.INotificationCallback {

    private PushIconLoader mIconLoader;

    private AbstractNotificationStrategy.INotificationCallback mCallback;

    /**
     * Strategies are tried in the order they were added. The first one whose notify returns true
     * stops the rest.
     */
    private List<INotificationStrategy> mStrategies = new ArrayList<INotificationStrategy>(3);

    public PushNotificationManager(PushIconLoader iconLoader) {
        this.mIconLoader = iconLoader;
    }

    /**
     * Only AbstractNotificationStrategy instances get this manager as show callback and get the
     * shared icon loader. Other strategies are still added and tried, but they report nothing
     * through onShow.
     */
    public void addNotificationStrategy(INotificationStrategy strategy) {
        if(strategy instanceof AbstractNotificationStrategy) {
            AbstractNotificationStrategy cs = (AbstractNotificationStrategy)strategy;
            ((AbstractNotificationStrategy) strategy).addNotificationCallback(this);
            cs.setIconLoader(this.mIconLoader);
        }
        mStrategies.add(strategy);
    }

    public void setNotificationCallback(AbstractNotificationStrategy.INotificationCallback callback) {
        this.mCallback = callback;
    }

    public void processNotification(final Context context, PushMsg pushMsg) {
        try {
            // The CPU wake lock is held for the whole strategy loop and released in finally, so a
            // throwing strategy still releases it.
            PushNotificationWakeLock.acquireCpuWakeLock(context);
            Iterator<INotificationStrategy> strategyIterator = this.mStrategies.iterator();
            while (strategyIterator.hasNext()) {
                if(strategyIterator.next().notify(context , pushMsg)) {
                    break;
                }
            }
        } finally {
            PushNotificationWakeLock.releaseCpuLock();
        }
    }

    @Override
    public void onShow(Context context, PushMsg pushMsg) {
        if (mCallback != null) {
            mCallback.onShow(context, pushMsg);
        }
    }

    public void preProcessNotification(Context context, PushMsg pushMsg) {
        // An icon is pre-downloaded only when the message needs one and large-icon download is
        // enabled.
        if (PushUtils.needDownLoadIcon(pushMsg) && PushUtils.isDownloadingLargeIconEnabled(context)) {
            this.mIconLoader.preDownloadIcon(context, pushMsg);
        }
    }

    public void deleteUnUsedIconAsync(Context context, ArrayList<PushMsg> pushMessageArrays) {
        this.mIconLoader.deleteUnUsedIconAsync(context, pushMessageArrays);
    }
}
