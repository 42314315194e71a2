/*
 * Stand-in for the push service SDK (com.taobao.agoo), which no registry serves and whose server can't be
 * had here. The alias callback.
 */
package com.taobao.agoo;

public abstract class ICallback {
    public abstract void onSuccess();

    public abstract void onFailure(String errCode, String errMsg);
}
