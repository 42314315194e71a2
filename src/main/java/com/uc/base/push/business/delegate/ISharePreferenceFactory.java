/*
 * Returns a named ISharedPreference store for a Context.
 */
package com.uc.base.push.business.delegate;

import android.content.Context;

public interface ISharePreferenceFactory {
    public ISharedPreference getSharePreference(Context context, String name);
}
