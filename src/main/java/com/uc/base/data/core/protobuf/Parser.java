/*
 * Decodes protobuf wire-format bytes into a Struct schema the caller builds. parseFrom buffers a
 * stream fully, then a Reader walks the bytes tag by tag, finds each id among the Struct's
 * children and fills that child's value. Nested messages are read by a sub-reader bounded to their
 * length. Each occurrence of a repeated message-typed child gets a fresh element. Decode errors
 * are thrown inside Reader and become false at parseFrom; values read before the error stay set.
 */
package com.uc.base.data.core.protobuf;

import com.uc.base.data.core.ByteString;
import com.uc.base.data.core.Field;
import com.uc.base.data.core.Struct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads protobuf wire format back into a Struct that describes the message: the reverse of
 * {@link Builder}. Ids the Struct doesn't name are skipped.
 */
public class Parser {

    public static boolean parseFrom(InputStream input, Struct struct) {
        // The whole stream is buffered in 4096-byte chunks because Reader works only on a byte
        // array.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            int count;
            while ((count = input.read(chunk)) > 0) {
                buffer.write(chunk, 0, count);
            }
        } catch (IOException e) {
            return false;
        }
        return parseFrom(buffer.toByteArray(), struct);
    }

    public static boolean parseFrom(byte[] bytes, Struct struct) {
        if (bytes == null || struct == null) {
            return false;
        }
        try {
            new Reader(bytes, 0, bytes.length).readMessage(struct);
            return true;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * A cursor over mBytes from mPos up to the exclusive mEnd; a nested message gets its own
     * Reader with a narrower end.
     */
    private static class Reader {
        private final byte[] mBytes;
        private int mPos;
        private final int mEnd;

        Reader(byte[] bytes, int start, int end) {
            mBytes = bytes;
            mPos = start;
            mEnd = end;
        }

        void readMessage(Struct struct) {
            while (mPos < mEnd) {
                // The id sits in the high bits and the wire type in the low three; e.g. tag 0x12
                // is id 2 with wire type 2, length-delimited.
                int tag = (int) readVarint();
                int id = tag >>> 3;
                int wireType = tag & 0x7;
                // Id 0 is never looked up, and unknown ids are skipped by their wire type so later
                // fields still parse.
                Field declared = id > 0 ? struct.getFieldById(id) : null;
                if (declared == null) {
                    skip(wireType);
                } else if (declared instanceof Struct && declared.isRepeated()) {
                    Field element = ((Struct) declared).newElement();
                    readValue(element, wireType);
                    ((Struct) declared).addField(element);
                } else {
                    readValue(declared, wireType);
                }
            }
        }

        private void readValue(Field field, int wireType) {
            int type = field.getType();
            // The wire type must match the declared type, or the message is rejected rather than
            // misread.
            if (wireType != wireTypeOf(type)) {
                throw new IllegalArgumentException("wire type " + wireType + " for type " + type);
            }
            switch (type) {
                case Field.INT32:
                case Field.UINT32:
                    field.setValue((int) readVarint());
                    break;
                case Field.SINT32: {
                    // ZigZag decoding maps 0, 1, 2, 3 to 0, -1, 1, -2; e.g. n = 3 gives 1 ^ -1 =
                    // -2.
                    int n = (int) readVarint();
                    field.setValue((n >>> 1) ^ -(n & 1));
                    break;
                }
                case Field.INT64:
                case Field.UINT64:
                    field.setValue(readVarint());
                    break;
                case Field.SINT64: {
                    long n = readVarint();
                    field.setValue((n >>> 1) ^ -(n & 1));
                    break;
                }
                case Field.BOOL:
                    field.setValue(readVarint() != 0);
                    break;
                // Fixed 32-bit values are four little-endian bytes; the float case reinterprets
                // those same bits.
                case Field.FIXED32:
                case Field.SFIXED32:
                    field.setValue((int) readLittleEndian(4));
                    break;
                case Field.FLOAT:
                    field.setValue(Float.intBitsToFloat((int) readLittleEndian(4)));
                    break;
                case Field.FIXED64:
                case Field.SFIXED64:
                    field.setValue(readLittleEndian(8));
                    break;
                case Field.DOUBLE:
                    field.setValue(Double.longBitsToDouble(readLittleEndian(8)));
                    break;
                case Field.STRING:
                case Field.BYTES: {
                    // readLength has already checked that length bytes remain; the cursor then
                    // moves past them.
                    int length = readLength();
                    field.setValue(ByteString.copyFrom(mBytes, mPos, length));
                    mPos += length;
                    break;
                }
                case Field.MESSAGE: {
                    int length = readLength();
                    // The sub-reader ends at mPos + length, so a nested message can't read into
                    // its parent's later fields, and its errors propagate up.
                    new Reader(mBytes, mPos, mPos + length).readMessage((Struct) field);
                    mPos += length;
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown type " + type);
            }
        }

        /**
         * Types not listed, the integer and bool types included, map to varint.
         */
        private static int wireTypeOf(int type) {
            switch (type) {
                case Field.FIXED32:
                case Field.SFIXED32:
                case Field.FLOAT:
                    return Field.WIRETYPE_FIXED32;
                case Field.FIXED64:
                case Field.SFIXED64:
                case Field.DOUBLE:
                    return Field.WIRETYPE_FIXED64;
                case Field.STRING:
                case Field.BYTES:
                case Field.MESSAGE:
                    return Field.WIRETYPE_LENGTH_DELIMITED;
                default:
                    return Field.WIRETYPE_VARINT;
            }
        }

        private void skip(int wireType) {
            switch (wireType) {
                case Field.WIRETYPE_VARINT:
                    readVarint();
                    break;
                case Field.WIRETYPE_FIXED64:
                    readLittleEndian(8);
                    break;
                case Field.WIRETYPE_FIXED32:
                    readLittleEndian(4);
                    break;
                case Field.WIRETYPE_LENGTH_DELIMITED:
                    mPos += readLength();
                    break;
                default:
                    throw new IllegalArgumentException("wire type " + wireType);
            }
        }

        private int readLength() {
            long length = readVarint();
            // Rejects lengths that run past mEnd; e.g. a length of 10 with 4 bytes left throws.
            if (length < 0 || length > mEnd - mPos) {
                throw new IllegalArgumentException("length " + length);
            }
            return (int) length;
        }

        private long readVarint() {
            long result = 0;
            // Each byte carries seven payload bits, lowest group first, with the high bit set on
            // all but the last; e.g. 0xAC 0x02 gives 44 + (2 << 7) = 300. At most ten bytes are
            // read.
            for (int shift = 0; shift < 64; shift += 7) {
                byte b = readByte();
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IllegalArgumentException("varint too long");
        }

        private long readLittleEndian(int count) {
            long result = 0;
            for (int i = 0; i < count; i++) {
                result |= (long) (readByte() & 0xFF) << (8 * i);
            }
            return result;
        }

        private byte readByte() {
            // Every read passes through here, so running off the end becomes an
            // IllegalArgumentException.
            if (mPos >= mEnd) {
                throw new IllegalArgumentException("truncated");
            }
            return mBytes[mPos++];
        }
    }
}
