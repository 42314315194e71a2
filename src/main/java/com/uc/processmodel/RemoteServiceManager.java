/*
 * Keeps the process-wide list of remote services and the owning process, reached through a lazily
 * created synchronized singleton. init must run before addService or getServiceIterator, because
 * init creates the list.
 */
package com.uc.processmodel;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteServiceManager {
    private CopyOnWriteArrayList<AbstractRemoteService> mServiceList;
    private AbstractProcess mProcess;

    private static RemoteServiceManager sInstance;

    public static synchronized RemoteServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteServiceManager();
        }

        return sInstance;
    }

    private RemoteServiceManager() {

    }

    /**
     * Calling init again replaces the list and drops every service added before.
     */
    public void init(AbstractProcess process) {
        mProcess = process;
        mServiceList = new CopyOnWriteArrayList<AbstractRemoteService>();
    }


    public AbstractProcess getProcess() {
        return mProcess;
    }


    public void addService(AbstractRemoteService service) {
        mServiceList.add(service);
    }

    /**
     * The copy-on-write iterator shows the list as it was at this call and does not see later
     * additions.
     */
    public Iterator<AbstractRemoteService> getServiceIterator() {
        return mServiceList.iterator();
    }
}
