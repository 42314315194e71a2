/*
 * Gives DataOutputStream's big-endian writers two sinks: a growing ByteArrayOutputStream, or
 * ArrayOutput, which fills a caller's fixed array in place.
 */
package com.uc.base.data.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A big-endian data stream that either grows or writes into a given array.
 */
public class QuakeDataOutputStream extends DataOutputStream {

    public QuakeDataOutputStream() {
        super(new ByteArrayOutputStream());
    }

    /**
     * Writes into target itself; writing past its end throws an IOException.
     */
    public QuakeDataOutputStream(byte[] target) {
        super(new ArrayOutput(target));
    }

    /**
     * For a fixed array this returns the target itself at full length, even if fewer bytes were
     * written; the growing buffer returns a copy of what was written.
     */
    public byte[] toByteArray() {
        if (out instanceof ArrayOutput) {
            return ((ArrayOutput) out).mTarget;
        }
        return ((ByteArrayOutputStream) out).toByteArray();
    }

    private static class ArrayOutput extends OutputStream {
        private final byte[] mTarget;
        private int mPosition;

        ArrayOutput(byte[] target) {
            mTarget = target;
        }

        @Override
        public void write(int b) throws IOException {
            // A position equal to the length means the array is full; e.g. a 4-byte target takes
            // four writes and the fifth throws.
            if (mPosition >= mTarget.length) {
                throw new IOException("buffer full");
            }
            mTarget[mPosition++] = (byte) b;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (len > mTarget.length - mPosition) {
                throw new IOException("buffer full");
            }
            System.arraycopy(b, off, mTarget, mPosition, len);
            mPosition += len;
        }
    }
}
