/*
 * Stand-in for the push service SDK (com.taobao.agoo), which no registry serves and whose server can't be
 * had here. The registration callback.
 */
package com.taobao.agoo;

public abstract class IRegister {
    public abstract void onSuccess(String deviceToken);

    public abstract void onFailure(String errCode, String errDesc);
}
