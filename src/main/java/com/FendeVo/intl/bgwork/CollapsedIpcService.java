package com.FendeVo.intl.bgwork;

import com.uc.processmodel.AbstractIpcService;
import com.uc.processmodel.AbstractProcess;

/**
 * IPC service entry point of the collapsed process; it always uses the single CollapsedProcess
 * instance.
 */
public class CollapsedIpcService extends AbstractIpcService {
    @Override
    protected AbstractProcess getProcess() {
        return CollapsedProcess.getInstance();
    }
}
