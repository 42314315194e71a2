/*
 * Describes a process by its id and by its process, ipc service and job service classes, and is
 * built only through its Builder, which requires a non-negative id. The class names are derived
 * once from the classes in the constructor, so name and class always agree. Equality and hashing
 * use only the process class name, and the type is Serializable so it can be put in a Bundle.
 */
package com.uc.processmodel;

import java.io.Serializable;

/**
 * The description of a process, not a process instance.
 */
public class ProcessDescriptor implements Serializable {

    private static final long serialVersionUID = -3002317801171568755L;

    /**
     * ProcessClient uses it as the high 16 bits of JobScheduler ids, so different processes need
     * different ids.
     */
    private short mId;

    private String mProcessClzName;
    private String mIpcServiceName;
    private String mJobServiceName;

    private Class<? extends AbstractProcess> mClzProcess;
    private Class<? extends AbstractIpcService> mClzIpcService;
    private Class<?> mClzJobService;

    private ProcessDescriptor(Builder builder) {
        mId = builder.mId;
        // Each name is null when its class was not set, which makes the getters return null rather
        // than throw.
        mProcessClzName = builder.mClzProcess == null ? null : builder.mClzProcess.getName();
        mClzProcess = builder.mClzProcess;
        mIpcServiceName = builder.mClzIpcService == null ? null : builder.mClzIpcService.getName();
        mClzIpcService = builder.mClzIpcService;
        mJobServiceName = builder.mClzJobService == null ? null : builder.mClzJobService.getName();
        mClzJobService = builder.mClzJobService;
    }

    public short getId() {
        return mId;
    }

    public String getProcessClzName() {
        return mProcessClzName;
    }

    public Class<? extends AbstractProcess> getClzProcess() {
        return mClzProcess;
    }

    public String getIpcServiceName() {
        return mIpcServiceName;
    }

    public Class<? extends AbstractIpcService> getClzIpcService() {
        return mClzIpcService;
    }

    public Class<?> getClzJobService() {
        return mClzJobService;
    }

    public String getJobServiceName() {
        return mJobServiceName;
    }

    @Override
    public String toString() {
        // Only the id and the names are printed, not the Class objects.
        return "ProcessDescriptor{" +
                "mId=" + mId +
                ", mProcessClzName='" + mProcessClzName + '\'' +
                ", mIpcServiceName='" + mIpcServiceName + '\'' +
                ", mJobServiceName='" + mJobServiceName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object target) {
        if (target == null || !(target instanceof ProcessDescriptor)) {
            return false;
        }

        ProcessDescriptor pd = (ProcessDescriptor) target;
        // A descriptor without a process class is equal to nothing, not even itself, while its
        // hashCode() is 0.
        if (pd.getProcessClzName() == null || getProcessClzName() == null) {
            return false;
        }

        return pd.getProcessClzName().equals(getProcessClzName());
    }

    @Override
    public int hashCode() {
        return mProcessClzName == null ? 0 : mProcessClzName.hashCode();
    }

    public static class Builder {
        /**
         * -1 marks an unset id, so build() rejects a builder whose setId() was never called.
         */
        private short mId = -1;

        private Class<? extends AbstractProcess> mClzProcess;
        private Class<? extends AbstractIpcService> mClzIpcService;
        private Class<?> mClzJobService;

        public ProcessDescriptor build() {
            if (mId < 0) {
                // Thrown as an Error, not an exception, so ordinary catch (Exception) blocks do
                // not swallow it.
                throw new Error("ProcessDescriptor id must set and not negative");
            }
            return new ProcessDescriptor(this);
        }

        public Builder setId(short id) {
            mId = id;
            return this;
        }

        public Builder setClzProcess(Class<? extends AbstractProcess> clzProcess) {
            mClzProcess = clzProcess;
            return this;
        }

        public Builder setClzIpcService(Class<? extends AbstractIpcService> clzIpcService) {
            mClzIpcService = clzIpcService;
            return this;
        }

        public Builder setClzJobService(Class<?> clzJobService) {
            // Only a direct subclass of AbstractJobService is accepted; a deeper subclass is
            // rejected, and a null argument throws when its superclass is read.
            if (!clzJobService.getSuperclass().equals(AbstractJobService.class)) {
                throw new RuntimeException("Must extends AbstractJobService");
            }
            mClzJobService = clzJobService;
            return this;
        }
    }

}
