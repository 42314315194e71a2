/*
 * Receives a broadcast that carries a packed ProcessMessage under "buildin_key_pmessage", rebuilds
 * the message and passes it to ProcessClient to send.
 */
package com.uc.base.push.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessMessage;

public class UpsBizReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getParcelableExtra("buildin_key_pmessage");
            ProcessMessage msg = null;
            if (bundle != null) {
                // A bundle that fromBundle rejects with a RuntimeException leaves msg null, so
                // nothing is sent.
                try {
                    msg = ProcessMessage.fromBundle(bundle);
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
            if (msg != null) {
                ProcessClient.getInstance().sendMessage(msg);
            }
        }
    }
}
