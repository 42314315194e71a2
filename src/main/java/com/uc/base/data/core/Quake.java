package com.uc.base.data.core;

import java.io.InputStream;

/**
 * A bean the data layer can write out and read back.
 */
public abstract class Quake {
    /**
     * Whether fields carry their descriptors (names) when written and logged.
     */
    public static boolean USE_DESCRIPTOR = false;

    public abstract byte[] toByteArray();

    public abstract boolean parseFrom(DataEntry dataEntry);

    public abstract boolean parseFrom(byte[] byteStream);

    public abstract boolean parseFrom(InputStream inputStream);
}
