package com.uc.base.data.access;

public class QuakeDaoFactory {

    /**
     * How a data service keeps its entries.
     */
    public enum DataServiceDriver {
        /** one file per entry */
        SINGLE_FILE_ACCESS_DAO
    }
}
