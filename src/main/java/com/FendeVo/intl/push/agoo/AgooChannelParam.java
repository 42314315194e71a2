/*
 * Builds a new params object on each call, with nothing cached. The app key, secret and TTID come
 * from string resources read through the application context. The unique id comes from the
 * UTDevice library's getUtdid.
 */
package com.FendeVo.intl.push.agoo;

import android.content.Context;

import cn.uc.com.pushchannel.agoo.AgooParams;
import cn.uc.com.pushchannel.core.delegate.IParamsProvider;

import com.FendeVo.intl.R;
import com.uc.common.util.os.ApplicationContext;
import com.ut.device.UTDevice;

/**
 * The app's push channel settings; the device id is the unique id.
 */
public class AgooChannelParam implements IParamsProvider<AgooParams> {

    @Override
    public AgooParams getParam() {
        Context context = ApplicationContext.get();
        return AgooParams.newBuilder()
                .setAppkey(context.getString(R.string.agoo_app_key))
                .setAppSecret(context.getString(R.string.agoo_app_secret))
                .setTTID(context.getString(R.string.agoo_ttid))
                .setUniqueID(UTDevice.getUtdid(context))
                .create();
    }
}
