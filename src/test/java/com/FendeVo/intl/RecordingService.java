package com.FendeVo.intl;

import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.AbstractRemoteService;
import com.uc.processmodel.ProcessMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A business service, as a business module would add one to a process, that keeps what reaches it.
 */
public class RecordingService extends AbstractRemoteService {
    public static final List<ProcessMessage> received = new CopyOnWriteArrayList<>();

    public RecordingService(AbstractProcess process, int category) {
        super(process, category);
    }

    public RecordingService(AbstractProcess process) {
        super(process);
    }

    @Override
    public void handleMessage(ProcessMessage msg) {
        received.add(msg);
    }
}
