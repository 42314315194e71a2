/*
 * Job-scheduler entry point that ties the process model's job service to the single
 * CollapsedProcess instance.
 */
package com.FendeVo.intl.bgwork;

import com.uc.processmodel.AbstractJobService;
import com.uc.processmodel.AbstractProcess;

public class CollapsedJobService extends AbstractJobService{
    @Override
    protected AbstractProcess getProcess() {
        return CollapsedProcess.getInstance();
    }
}
