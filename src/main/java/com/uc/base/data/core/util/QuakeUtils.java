package com.uc.base.data.core.util;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class QuakeUtils {

    public static String utf8ByteToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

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
