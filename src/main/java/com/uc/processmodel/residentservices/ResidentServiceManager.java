/*
 * Singleton that builds the broadcast and alarm resident services for a process, starts them,
 * lists them, marks the process as a resident server and only then lets each replay its cached
 * messages. getServiceIterator reads the list that init sets, so init must run first; calling init
 * again replaces the list with new services.
 */
package com.uc.processmodel.residentservices;

import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.AbstractRemoteService;

import java.util.ArrayList;
import java.util.Iterator;

public class ResidentServiceManager {

    private static ResidentServiceManager sInstance;
    private ArrayList<AbstractRemoteService> mResidentServiceList;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized ResidentServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ResidentServiceManager();
        }
        return sInstance;
    }

    private ResidentServiceManager() {

    }

    public void init(AbstractProcess process, boolean mainProcess) {
        mResidentServiceList = new ArrayList<>();
        ResidentBroadcastService residentBroadcastService = new ResidentBroadcastService(process, mainProcess);
        ResidentAlarmService residentAlarmService = new ResidentAlarmService(process, mainProcess);
        residentBroadcastService.startService();
        residentAlarmService.startService();
        mResidentServiceList.add(residentBroadcastService);
        mResidentServiceList.add(residentAlarmService);
        process.isResidentServer = true;
        residentBroadcastService.recovery();
        residentAlarmService.recovery();
    }

    public Iterator<AbstractRemoteService> getServiceIterator() {
        return mResidentServiceList.iterator();
    }
}
