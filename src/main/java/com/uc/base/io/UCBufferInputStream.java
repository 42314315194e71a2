/*
 * Wraps another InputStream in one of two modes chosen by the constructor. Buffered mode refills a
 * byte array from the wrapped stream and serves single bytes from it. Counted mode passes every
 * read straight through and treats iCount as the bytes still allowed. When iFlowDataListener is
 * set, element 0 adds up the bytes pulled from the wrapped stream in buffered mode. Bulk reads in
 * buffered mode first drain what is buffered, then read directly from the wrapped stream.
 */
package com.uc.base.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class UCBufferInputStream extends InputStream {
    /**
     * Read only when an instance is built, so changing it affects only later buffered instances.
     */
    public static int BUFFER_SIZE = 1024;
    private byte iUseType = 0;
    public int iCount = 0;
    private int iPos = 0;
    private byte[] iBuffer = null;
    private InputStream iInputStream = null;
    public byte iFunctionFlag = 1;
    public int[] iFlowDataListener = null;

    public UCBufferInputStream(InputStream inputStream) {
        this.iCount = 0;
        this.iBuffer = new byte[BUFFER_SIZE];
        this.iInputStream = inputStream;
    }

    /**
     * No buffer is allocated here, so this instance must stay in the pass-through paths that
     * iUseType 1 selects.
     */
    public UCBufferInputStream(InputStream inputStream, int count) {
        this.iCount = count;
        this.iInputStream = inputStream;
        this.iUseType = 1;
    }

    public InputStream getOriginalStream() {
        return this.iInputStream;
    }

    private void fill() throws IOException {
        this.iPos = 0;
        // At end of stream read returns -1, so iCount goes negative and read() then reports -1.
        this.iCount = this.iInputStream.read(this.iBuffer, 0, this.iBuffer.length);
        if ((this.iCount > 0) && (this.iFlowDataListener != null)) {
            this.iFlowDataListener[0] += this.iCount;
        }
    }

    public final int read() throws IOException {
        if (this.iUseType == 1) {
            if (this.iCount <= 0) {
                throw new EOFException();
            }
            this.iCount -= 1;
            return this.iInputStream.read();
        }
        // Buffering is off when bit 0 of the function flag is clear
        if ((this.iFunctionFlag & 0x1) == 0) {
            if (this.iFlowDataListener != null) {
                this.iFlowDataListener[0] += 1;
            }
            return this.iInputStream.read();
        }
        // Example: once all 1024 buffered bytes are used, iCount is 0 and the next call refills
        // from position 0.
        if (this.iCount < 1) {
            fill();

            if (this.iCount < 0) {
                return -1;
            }
        }
        this.iCount -= 1;
        return this.iBuffer[this.iPos++] & 0xFF;
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (this.iUseType == 1) {
            length = this.iInputStream.read(buffer, offset, length);
            this.iCount -= length;
            return length;
        }
        int total = 0;
        int read = this.iCount;
        int count;
        if (read > 0) {
            count = Math.min(read, length);
            System.arraycopy(this.iBuffer, this.iPos, buffer, offset, count);
            this.iCount -= count;
            this.iPos += count;
            total += count;
            offset += count;
            length -= count;
        }
        // Loops until length is met, so a call can block for the full request; at end of stream it
        // returns the partial total, or -1 if nothing was copied.
        while (length > 0)
            if ((read = this.iInputStream.read(buffer, offset, length)) >= 0) {
                if (this.iFlowDataListener != null) {
                    this.iFlowDataListener[0] += read;
                }
                total += read;
                length -= read;
                offset += read;
            } else {
                if (total == 0) {
                    return -1;
                }
                return total;
            }
        return total;
    }

    public final void close() throws IOException {
        super.close();
        if (this.iInputStream != null) {
            this.iInputStream.close();
        }
        // With these fields cleared, any later read throws.
        this.iBuffer = null;
        this.iInputStream = null;
    }

    public final boolean markSupported() {
        return false;
    }
}
