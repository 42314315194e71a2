/*
 * Compresses and decompresses whole byte arrays in memory with GZIP, returning null instead of
 * throwing on an IO failure.
 */
package com.uc.common.util.compress;

import com.uc.common.util.io.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {

    public static byte[] gzip(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // finish writes the GZIP trailer before the bytes are read out; without it the array
            // would be cut short and would not decode.
            gzip.finish();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            IOUtil.safeClose(gzip);
        }
    }

    /**
     * Null when the data is not gzip.
     */
    public static byte[] unGzip(byte[] data) {
        GZIPInputStream gzip = null;
        try {
            // The constructor reads the header, so input that is not GZIP fails here with an
            // IOException and gives null.
            gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Truncated or corrupt data also gives null, with no partial result.
            return null;
        } finally {
            IOUtil.safeClose(gzip);
        }
    }
}
