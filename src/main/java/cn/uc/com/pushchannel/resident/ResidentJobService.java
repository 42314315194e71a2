/*
 * Job service tied to the resident process singleton; the descriptor registers it only on API
 * level 25 (N_MR1) and later.
 */
package cn.uc.com.pushchannel.resident;

import com.uc.processmodel.AbstractJobService;
import com.uc.processmodel.AbstractProcess;

public class ResidentJobService extends AbstractJobService {

    public ResidentJobService() {
        super();
    }

    @Override
    protected AbstractProcess getProcess()
    {
        return ResidentProcess.getInstance();
    }
}
