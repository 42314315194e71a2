/*
 * Small data-layer helpers: UTF-8 decoding that maps null to null, and closing through
 * IOUtil.safeClose.
 */
package com.uc.base.data.core.util;

import com.uc.common.util.io.IOUtil;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;

public class QuakeUtils {

    public static String utf8ByteToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static void safeClose(Closeable closeable) {
        IOUtil.safeClose(closeable);
    }
}
