/*
 * At startup, sets up in order the shared application-context holder, the process client with its
 * logger and statistician, the push channel, and the data adapter rooted at the app's data
 * directory.
 */
package com.FendeVo.intl;

import android.app.Application;

import com.FendeVo.intl.base.data.adapter.QuakeAdapter;
import com.FendeVo.intl.push.PushChannelSdkUtil;
import com.uc.base.data.adapter.QuakeAdapterHelper;
import com.uc.common.util.os.ApplicationContext;
import com.uc.processmodel.ProcessClient;

public class FendeVoApplication extends Application {
    boolean sIsMainProcess;
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the rest of startup, which makes ApplicationContext.get(), read by
        // JSFendeVoImpl.getUserInfo, available afterwards.
        ApplicationContext.init(this);
        ProcessClient.getInstance().init(this, new ProcessLogger(), new ProcessStatistician());
        PushChannelSdkUtil.init(getApplicationContext());
        QuakeAdapterHelper.setAdapter(new QuakeAdapter(getApplicationInfo().dataDir));
    }
}
