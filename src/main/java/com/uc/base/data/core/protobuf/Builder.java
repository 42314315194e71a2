/*
 * Serializes a Struct tree into a byte array in protobuf wire format. build first walks the tree
 * with the pbCompute methods to get the exact encoded size, allocates that array, then walks it
 * again with buildMessage and the pbWrite methods, so both walks must agree byte for byte for
 * every field type. Each field becomes a tag (field id shifted left three bits, plus a wire type)
 * followed by a varint, a little-endian fixed value or a length-prefixed block. Nested messages
 * get their own size prefix, while repeated Structs are written inline.
 */
package com.uc.base.data.core.protobuf;

import android.util.Log;

import com.uc.base.data.core.Field;
import com.uc.base.data.core.QuakeDataOutputStream;
import com.uc.base.data.core.Struct;
import com.uc.base.data.core.util.QuakeUtils;

import java.io.IOException;

/**
 * 数据编码构造器，按protobuf的编码格式写出数据
 */
public class Builder {
    private static final String TAG = "ProtoBuilder";

    /**
     * Per-thread scratch for pbWriteVarint32; five bytes is the longest 32-bit varint, and the
     * bytes are written out before the method returns, so concurrent builds on different threads
     * never share it.
     */
    private static ThreadLocal<byte[]> sTarget = new ThreadLocal<byte[]>() {
        protected byte[] initialValue() {
            return new byte[5];
        }
    };

    /*******************************************builder****************************************/

    /**
     * 将数据转换为 byte[]
     *
     * @param struct 具体数据
     * @return 若转换失败，将返回null
     */
    protected static byte[] build(Struct struct) {
        byte[] result = null;
        QuakeDataOutputStream output = null;
        try {
            // The array is sized with the same skip rules buildMessage uses, so a field with no
            // value costs zero bytes in both passes.
            byte[] senderData = new byte[pbComputeAllFieldSize(struct)];
            output = new QuakeDataOutputStream(senderData);

            buildMessage(output, struct);

            result = senderData;
        } catch (IOException e) {
            // Any IOException from sizing or writing yields null instead of a partly filled array.
            result = null;
            Log.d(TAG, "statCreateSyncData()>>" + e.toString());
            e.printStackTrace();
        } finally {
            // Runs whether or not writing succeeded; if sizing threw, output is still null here.
            QuakeUtils.safeClose(output);
        }
        return result;
    }

    /**
     * 根据Message类型构造具体数据
     *
     * @param output 发送数据的缓存
     */
    private static void buildMessage(QuakeDataOutputStream output, Struct struct) throws IOException {
        int fieldCount = struct.size();
        // Fields are written in the Struct's index order, the same order pbComputeAllFieldSize
        // counts them.
        for (int i = 0; i < fieldCount; i++) {
            Field field = struct.get(i);
            buildSingleField(field, output);
        }
    }

    /**
     * 构造单独的Field
     *
     * @param field  一个字段内容
     * @param output 发送数据的缓存
     * @throws IOException
     */
    private static void buildSingleField(Field field, QuakeDataOutputStream output) throws IOException {
        //已加入数组的场合，必须存在至少一个元素
        if (field != null && field.hasValue()) {
            // Types not listed write nothing, and the size pass adds nothing for them either.
            switch (field.getType()) {
                case Field.INT32:
                    pbWriteInt32(field.getId(), field.toInt(), output);
                    break;
                case Field.SINT32:
                    pbWriteSInt32(field.getId(), field.toInt(), output);
                    break;
                case Field.UINT32:
                    pbWriteUInt32(field.getId(), field.toInt(), output);
                    break;
                case Field.INT64:
                    pbWriteInt64(field.getId(), field.toLong(), output);
                    break;
                case Field.SINT64:
                    pbWriteSInt64(field.getId(), field.toLong(), output);
                    break;
                case Field.UINT64:
                    pbWriteUInt64(field.getId(), field.toLong(), output);
                    break;
                case Field.BOOL:
                    pbWriteBoolean(field.getId(), field.toBoolean(), output);
                    break;
                case Field.FIXED32:
                case Field.SFIXED32: // 32位定长
                    // Signed and unsigned 32-bit fixed values share one path because only the raw
                    // bits are written.
                    pbWriteFixed32(field.getId(), field.toInt(), output);
                    break;
                case Field.FIXED64:
                case Field.SFIXED64: // 64位定长
                    pbWriteFixed64(field.getId(), field.toLong(), output);
                    break;
                case Field.FLOAT:
                    // Stores the float's IEEE bit pattern; e.g. 1.0f becomes 0x3F800000, written
                    // as bytes 00 00 80 3F.
                    pbWriteFixed32(field.getId(), Float.floatToRawIntBits(field.toFloat()), output);
                    break;
                case Field.DOUBLE:
                    pbWriteFixed64(field.getId(), Double.doubleToRawLongBits(field.toDouble()), output);
                    break;
                case Field.STRING:
                    // Strings go out in byte form with the same length-delimited layout as BYTES.
                    pbWriteBytes(field.getId(), field.toBytes(), output);
                    break;
                case Field.BYTES:
                    pbWriteBytes(field.getId(), field.toBytes(), output);
                    break;
                case Field.MESSAGE:
                    // A MESSAGE field must be a Struct, or this cast throws.
                    pbWriteMessage(field.getId(), (Struct) field, output);
                    break;
            }
        }
    }

    /**
     * 写入由字段编号和数据类型标志组成的tag
     * 类型标志取自wiretype，指示随后紧跟的数据的类型
     *
     * @param index    字段编号
     * @param wireType 数据类型标志
     */
    private static void pbWriteTag(int index, int wireType, QuakeDataOutputStream output) throws IOException {
        // Combines id and wire type and writes them as one varint; e.g. field 1 with wire type 2
        // becomes the single byte 0x0A.
        pbWriteTag(Builder.pbMakeTag(index, wireType), output);
    }

    public static void pbWriteInt32(int index, int n, QuakeDataOutputStream output) throws IOException {
        // No zigzag here, so a negative value takes five bytes through pbWriteVarint32's sign-bit
        // branch, and pbComputeVarintSize32SignExtended reserves the same five.
        pbWriteTag(index, WIRETYPE_VARINT, output);
        pbWriteVarint32(n, output);
    }

    private static void pbWriteUInt32(int index, int n, QuakeDataOutputStream output) throws IOException {
        Builder.pbWriteTag(index, Builder.WIRETYPE_VARINT, output);
        Builder.pbWriteVarint32(n, output);
    }

    private static void pbWriteSInt32(int index, int n, QuakeDataOutputStream output) throws IOException {
        pbWriteTag(index, WIRETYPE_VARINT, output);
        // Zigzag first so small negatives stay short: -1 encodes as 1, one byte.
        pbWriteVarint32(Builder.pbZigZagEncode32(n), output);
    }

    public static void pbWriteInt64(int index, long n, QuakeDataOutputStream output) throws IOException {
        pbWriteTag(index, WIRETYPE_VARINT, output);
        // A negative long has its top bit set and therefore always takes ten bytes.
        Builder.pbWriteVarint64(n, output);
    }

    public static void pbWriteUInt64(int index, long n, QuakeDataOutputStream output) throws IOException {
        pbWriteTag(index, WIRETYPE_VARINT, output);
        Builder.pbWriteVarint64(n, output);
    }

    public static void pbWriteSInt64(int index, long n, QuakeDataOutputStream output) throws IOException {
        pbWriteTag(index, WIRETYPE_VARINT, output);
        Builder.pbWriteVarint64(pbZigZagEncode64(n), output);
    }

    /**
     * 写入变长编码的数(N个字节)，每个字节低7位为数据，最高位表示后面是否还有字节
     *
     * @param n 64位的数
     */
    public static void pbWriteVarint64(long n, QuakeDataOutputStream output) throws IOException {
        // Emits 7 bits per byte, low group first, with the high bit meaning more follow; the
        // unsigned shift lets negative values terminate. E.g. 300 writes 0xAC then 0x02.
        while ((n & ~0x7F) != 0) {
            output.write((int) n & 0x7F | 0x80);
            n >>>= 7;
        }
        output.write((int) n);
    }

    /**
     * 写入固定长度的 16进制数(4个字节)
     *
     * @param x 4个字节
     */
    private static void pbWriteFixed32(int index, int x, QuakeDataOutputStream output) throws IOException {
        Builder.pbWriteTag(index, Builder.WIRETYPE_FIXED32, output);
        Builder.pbWriteLittleEndian32(output, x);
    }

    /**
     * 写入固定长度的 16进制数(8个字节)
     *
     * @param x 8个字节
     */
    private static void pbWriteFixed64(int index, long x, QuakeDataOutputStream output) throws IOException {
        pbWriteTag(index, WIRETYPE_FIXED64, output);
        pbWriteLittleEndian64(x, output);
    }


    private static void pbWriteLittleEndian64(long value, QuakeDataOutputStream output) throws IOException {
        // Lowest byte first; e.g. 1L writes 01 followed by seven 00 bytes.
        output.write(((int) (value)) & 0xFF);
        output.write(((int) (value >> 8)) & 0xFF);
        output.write(((int) (value >> 16)) & 0xFF);
        output.write(((int) (value >> 24)) & 0xFF);
        output.write(((int) (value >> 32)) & 0xFF);
        output.write(((int) (value >> 40)) & 0xFF);
        output.write(((int) (value >> 48)) & 0xFF);
        output.write(((int) (value >> 56)) & 0xFF);
    }

    /**
     * 写入boolean，占用1个字节(以一个数字写入，其值为0或者1)
     *
     * @param b 用于单独标记开关的数，若为true，则写入1，false，则写入0
     */
    private static void pbWriteBoolean(int index, boolean b, QuakeDataOutputStream output) throws IOException {
        Builder.pbWriteTag(index, Builder.WIRETYPE_VARINT, output);
        // Both values fit a one-byte varint, which is what the size pass adds after the tag.
        Builder.pbWriteVarint32(b ? 1 : 0, output);
    }

    private static void pbWriteString(int index, String value, QuakeDataOutputStream output) throws IOException {
        byte[] data = null;
        try {
            data = value != null ? value.getBytes("utf-8") : null;
        } catch (Exception e) {
            data = value.getBytes();
        }
        pbWriteBytes(index, data, output);
    }

    /**
     * 写入buffer。在写入数据类型标志(tag)后，跟着写入bytes的长度length
     *
     * @param buffer byte[]数组类型
     */
    private static void pbWriteBytes(int index, byte[] buffer, QuakeDataOutputStream output) throws IOException {
        // A null buffer writes no tag at all, so the field is absent, matching pbComputeBytesSize
        // returning 0. An empty array still writes a tag and a zero length.
        if (buffer == null) {
            return;
        }
        Builder.pbWriteTag(index, Builder.WIRETYPE_LENGTH_DELIMITED, output);
        Builder.pbWriteVarint32(buffer.length, output);
        Builder.pbWriteString(buffer, output);
    }

    private static void pbWriteMessage(int index, Struct message, QuakeDataOutputStream output) throws IOException {
        // A repeated Struct adds no tag or length of its own; its children are written in place,
        // each with its own tag, and pbComputeMessageSize likewise counts only their bytes.
        if (message.isRepeated()) {
            buildMessage(output, message);
            return;
        }

        // The length prefix has to come before the body, so the nested size is computed here, and
        // it must equal what buildMessage then writes.
        int msgLen = pbComputeAllFieldSize(message);

        pbWriteTag(index, WIRETYPE_LENGTH_DELIMITED, output);

        pbWriteVarint32(msgLen, output);

        buildMessage(output, message);
    }

    /**************************************computeSizes******************************************************/


    /**
     * 计算所有成员的占用空间大小
     *
     * @param struct 数据
     * @return 占用空间大小
     */
    private static int pbComputeAllFieldSize(Struct struct) throws IOException {
        // Uses the same null and hasValue skip as buildSingleField so the total equals the bytes
        // written.
        int computeSize = 0;
        int fieldCount = struct.size();
        for (int i = 0; i < fieldCount; i++) {

            Field field = struct.get(i);

            if (field != null && field.hasValue()) {
                switch (field.getType()) {

                    case Field.INT32:
                        computeSize += pbComputeInt32Size(field.getId(), field.toInt());
                        break;
                    case Field.SINT32:
                        computeSize += pbComputeSInt32Size(field.getId(), field.toInt());
                        break;
                    case Field.UINT32:
                        computeSize += pbComputeUInt32Size(field.getId(), field.toInt());
                        break;
                    case Field.SFIXED32:
                    case Field.FIXED32:
                    case Field.FLOAT: // 32位定长及float
                        // The -1 argument is ignored; fixed32 and float always take exactly four
                        // bytes after the tag.
                        computeSize += pbComputeTagSize(field.getId(), -1) + 4;//tag的size
                        break;
                    case Field.INT64:
                        computeSize += pbComputeInt64Size(field.getId(), field.toLong());
                        break;
                    case Field.SINT64:
                        computeSize += pbComputeSInt64Size(field.getId(), field.toLong());
                        break;
                    case Field.UINT64:
                        computeSize += pbComputeUInt64Size(field.getId(), field.toLong());
                        break;
                    case Field.SFIXED64:
                    case Field.FIXED64:
                    case Field.DOUBLE: // 64位定长及double
                        computeSize += pbComputeTagSize(field.getId(), -1) + 8;
                        break;
                    case Field.BOOL:
                        // A bool always encodes as one varint byte, 0 or 1.
                        computeSize += pbComputeTagSize(field.getId(), -1) + 1;
                        break;
                    case Field.STRING:
                        computeSize += pbComputeBytesSize(field.getId(), field.toBytes());
                        break;
                    case Field.BYTES:
                        computeSize += pbComputeBytesSize(field.getId(), field.toBytes());
                        break;
                    case Field.MESSAGE:
                        computeSize += pbComputeMessageSize(field.getId(), (Struct) field);
                        break;
                }

            }
        }
        return computeSize;

    }

    /**
     * 计算类型标记size
     */
    private static int pbComputeTagSize(int index, int value) {
        // The wire type sits in the low three bits and never changes the varint length, so only
        // index << 3 is measured; e.g. field 16 gives 128, two bytes.
        return pbComputeVarintSize32(index << 3);
    }

    private static int pbComputeInt32Size(int index, int value) {
        // Negative values are charged five bytes, the count pbWriteVarint32 emits for them.
        return pbComputeTagSize(index, -1) + pbComputeVarintSize32SignExtended(value);
    }

    private static int pbComputeSInt32Size(int index, int value) {
        return pbComputeTagSize(index, -1) + pbComputeVarintSize32(pbZigZagEncode32(value));
    }

    private static int pbComputeUInt32Size(int index, int value) {
        return pbComputeTagSize(index, -1) + pbComputeVarintSize32(value);
    }

    public static int pbComputeInt64Size(int index, long value) {
        return pbComputeTagSize(index, -1) + computeInt64SizeNoTag(value);
    }

    public static int pbComputeUInt64Size(int index, long value) {
        return pbComputeTagSize(index, -1) + computeUInt64SizeNoTag(value);
    }

    public static int pbComputeSInt64Size(int index, long value) {
        return pbComputeTagSize(index, -1) + computeSInt64SizeNoTag(value);
    }

    private static int pbComputeStringSize(int index, String s) {
        byte[] data = null;
        try {
            data = s != null ? s.getBytes("utf-8") : null;
        } catch (Exception e) {
            data = s.getBytes();
        }
        return pbComputeBytesSize(index, data);
    }

    private static int pbComputeBytesSize(int index, byte[] buffer) {
        if (buffer == null) {
            return 0;
        }

        int bufferSize = buffer.length;

        // Tag, varint length, then raw bytes; e.g. a 3-byte buffer on field 1 costs 1 + 1 + 3 = 5.
        return pbComputeTagSize(index, -1) + pbComputeVarintSize32(bufferSize) + bufferSize;
    }

    private static int pbComputeMessageSize(int index, Struct message) throws IOException {
        int msgCmpSize = pbComputeAllFieldSize(message);

        if (message.isRepeated()) {
            return msgCmpSize;
        }

        // E.g. a 10-byte nested message on field 2 costs 10 + 1 + 1 = 12.
        return msgCmpSize + pbComputeTagSize(index, -1) + pbComputeVarintSize32(msgCmpSize);
    }


    private static int pbComputeVarintSize32SignExtended(int value) {
        if (value < 0) {
            return 5;
        }
        return pbComputeVarintSize32(value);
    }

    /*****************************************base compute val*************************************************/
    private static int pbComputeVarintSize32(int value) {
        // Each test asks whether any bit above the next 7-bit group is set; 300 fails the first
        // (bit 8 set) and passes the second, giving 2. Any negative value falls through to 5.
        if ((value & (0xffffffff << 7)) == 0) {
            return 1;
        }
        if ((value & (0xffffffff << 14)) == 0) {
            return 2;
        }
        if ((value & (0xffffffff << 21)) == 0) {
            return 3;
        }
        if ((value & (0xffffffff << 28)) == 0) {
            return 4;
        }
        return 5;
    }

    public static int computeInt64SizeNoTag(long value) {
        return computeRawVarint64Size(value);
    }

    public static int computeUInt64SizeNoTag(long value) {
        return computeRawVarint64Size(value);
    }

    /**
     * int64 and uint64 share the raw size; sint64 is zigzagged first, as pbWriteSInt64 does.
     */
    public static int computeSInt64SizeNoTag(long value) {
        return computeRawVarint64Size(pbZigZagEncode64(value));
    }

    /**
     * 计算值占用空间大小
     *
     * @param value 数值
     * @return 占用空间大小
     */
    public static int computeRawVarint64Size(long value) {
        // Same ladder as the 32-bit version, extended to 64 bits; any negative long gets 10.
        if ((value & (0xffffffffffffffffL << 7)) == 0) {
            return 1;
        }
        if ((value & (0xffffffffffffffffL << 14)) == 0) {
            return 2;
        }
        if ((value & (0xffffffffffffffffL << 21)) == 0) {
            return 3;
        }
        if ((value & (0xffffffffffffffffL << 28)) == 0) {
            return 4;
        }
        if ((value & (0xffffffffffffffffL << 35)) == 0) {
            return 5;
        }
        if ((value & (0xffffffffffffffffL << 42)) == 0) {
            return 6;
        }
        if ((value & (0xffffffffffffffffL << 49)) == 0) {
            return 7;
        }
        if ((value & (0xffffffffffffffffL << 56)) == 0) {
            return 8;
        }
        if ((value & (0xffffffffffffffffL << 63)) == 0) {
            return 9;
        }
        return 10;
    }

    /**
     * 写入内容
     *
     * @param buffer   要写入的内容，以byte[]的形式传入
     * @param position 要写入的长度
     */
    private static void pbWriteRaw(byte[] buffer, int position, QuakeDataOutputStream output) throws IOException {
        // Writes only the first position bytes of buffer; pbWriteString(byte[]) passes the full
        // length.
        output.write(buffer, 0, position);
    }

    private static void pbWriteString(byte[] buf, QuakeDataOutputStream output) throws IOException {
        pbWriteRaw(buf, buf.length, output);
    }

    /**
     * 写入32位长度的变长的 16进制数(N个字节)
     * 某些类型的字段在写入数据类型标志(tag)时，紧跟着写入这个字段的长度。
     *
     * @param value int型的数
     */
    private static void pbWriteVarint32(int value, QuakeDataOutputStream output) throws IOException {
        //首位代表符号位，负数
        if ((value & (0x1 << 31)) != 0) {
            // The int is widened with its sign for the mask test; after the first unsigned shift
            // the value turns positive, so exactly five bytes come out, e.g. -1 gives FF FF FF FF
            // 0F.
            while ((value & 0xffffffffffffff80l) != 0) {
                output.write((value & 0x7F) | 0x80);
                value >>>= 7;
            }
            output.write(value);
            return;
        }

        byte buf[] = sTarget.get();
        int pos = 0;
        // Each byte is first set with the continuation bit, then the last one used is cleared;
        // e.g. 300 fills AC 82, the 82 becomes 02 and pos ends at 2.
        buf[pos] = (byte) (value | 0x80);
        if (value >= 1 << 7) {
            buf[pos + 1] = (byte) ((value >> 7) | 0x80);
            if (value >= 1 << 14) {
                buf[pos + 2] = (byte) ((value >> 14) | 0x80);
                if (value >= 1 << 21) {
                    buf[pos + 3] = (byte) ((value >> 21) | 0x80);
                    if (value >= 1 << 28) {
                        // Here the value lies between 2^28 and 2^31 - 1, so the top group is at
                        // most 7 and needs no continuation bit.
                        buf[pos + 4] = (byte) (value >> 28);
                        pos += 5;
                    } else {
                        buf[pos + 3] &= 0x7f;
                        pos += 4;
                    }
                } else {
                    buf[pos + 2] &= 0x7f;
                    pos += 3;
                }
            } else {
                buf[pos + 1] &= 0x7f;
                pos += 2;
            }
        } else {
            buf[pos] &= 0x7f;
            pos += 1;
        }

        output.write(buf, 0, pos);
    }

    /**
     * 写入4位长度的固定长度的16进制数值
     *
     * @param value int型的数
     */
    private static void pbWriteLittleEndian32(QuakeDataOutputStream output, int value) throws IOException {
        // Lowest byte first; e.g. 1 writes 01 00 00 00.
        output.writeByte(value & 0xFF);
        output.writeByte((value >> 8) & 0xFF);
        output.writeByte((value >> 16) & 0xFF);
        output.writeByte((value >> 24) & 0xFF);
    }

    /**
     * 以变长编码写入tag
     *
     * @param tag 已组合好的tag
     */
    private static void pbWriteTag(int tag, QuakeDataOutputStream output) throws IOException {
        pbWriteVarint32(tag, output);
    }

    /*****************************************tools*************************************************/

    /**
     * 将index向左移动3位，并将WireType的值放入index的后3位
     *
     * @param index    字段编号
     * @param wireType 数据类型标志
     * @return 编码后的值
     */
    private static int pbMakeTag(int index, int wireType) {
        // E.g. field 3 with varint type 0 gives 24.
        return (index << 3) | wireType;
    }

    /**
     * 计算(n << 1) ^ (n >> 31)的值
     *
     * @param n int类型的数
     * @return 编码后的值
     */
    private static int pbZigZagEncode32(int n) {
        // Maps signed to unsigned so magnitude, not sign, sets the varint length: 0 to 0, -1 to 1,
        // 1 to 2, -2 to 3.
        return (n << 1) ^ (n >> 31);
    }


    /**
     * 计算(n << 1) ^ (n >> 63)的值
     *
     * @param n long类型的数
     * @return 编码后的值
     */
    public static long pbZigZagEncode64(long n) {
        // 64-bit form of the same mapping; e.g. -3 becomes 5.
        return (n << 1) ^ (n >> 63);
    }

    //=============================数据类型标志====================================================
    // 变长编码，没有固定长度
    private static final int WIRETYPE_VARINT = 0;
    // Wiretype64bit 编码后数据是8个字节
    private static final int WIRETYPE_FIXED64 = 1;
    // Wiretype32bit 编码后数据是4个字节
    private static final int WIRETYPE_FIXED32 = 5;
    // 编码后的长度由内容的长度字段指定
    private static final int WIRETYPE_LENGTH_DELIMITED = 2;
}
