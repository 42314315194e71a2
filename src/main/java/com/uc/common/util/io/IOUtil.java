/*
 * Closes a stream, ignoring null and swallowing the IOException, for use in finally blocks.
 */
package com.uc.common.util.io;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
