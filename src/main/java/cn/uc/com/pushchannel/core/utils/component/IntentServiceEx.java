/*
 * Makes IntentService subclasses open shared preferences through the application context instead
 * of the service's own context.
 */
package cn.uc.com.pushchannel.core.utils.component;

import android.app.IntentService;
import android.content.SharedPreferences;

public abstract class IntentServiceEx extends IntentService {

    public IntentServiceEx(String name) {
        super(name);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return getApplicationContext().getSharedPreferences(name, mode);
    }
}
