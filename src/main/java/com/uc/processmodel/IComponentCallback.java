/*
 * Lifecycle callbacks that services fire on create and destroy, flagging IPC versus job service.
 */
package com.uc.processmodel;

import android.content.ComponentName;

/**
 * Service components callback.
 */
public interface IComponentCallback {
    void onComponentCreate(ComponentName component, boolean isIpcService);

    void onComponentDestroy(ComponentName component, boolean isIpcService);
}
