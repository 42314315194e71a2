/*
 * Serializes a Struct tree into a QuakeDataOutputStream as a flat sequence of records. Each struct
 * is framed by STRUCT_START and STRUCT_END around a tag, a descriptor and its fields. Each
 * primitive field is written as a tag, a descriptor and a payload that depends on its type. When
 * the struct has a parent and is not yet marked parent-built, the whole chain from the root down
 * is written instead, framed by STRUCTS_START and STRUCTS_END, and each struct in it is marked.
 * build is the entry point and returns the bytes, or null after any exception.
 */
package com.uc.base.data.core;

import com.uc.base.data.core.util.QuakeUtils;

import java.util.Stack;

/**
 * Quake 序列化类
 *
 */
class OldBuilder {

    /**
     * Marker ints framing one struct (START/END) and a parent chain (STRUCTS_START/END); a reader
     * must expect them where a record would start.
     */
    public final static int STRUCT_START = 1024;
    public final static int STRUCT_END = -1024;
    public final static int STRUCTS_START = 2048;
    public final static int STRUCTS_END = -2048;

    private static final String TAG = "BoBuilder";

    /**
     * 将quake序列化
     *
     * @param quake
     * @return
     */
    public static byte[] build(Struct quake) {
    	QuakeDataOutputStream dos = new QuakeDataOutputStream();
        try {
            Stack<Struct> stack = null;
            // Walks from this struct up to the root, setting the parent-build flag on each and
            // pushing it, so popping writes the root first and this struct last. The flags stay
            // set after the call, so a later build of any struct in the chain takes the plain
            // branch.
            if (quake.getParent() != null && !quake.isParentBuild()) {
                stack = new Stack<Struct>();
                Struct current = quake;
                do {
                    current.setParentBuild(true);
                    stack.push(current);
                    current = current.getParent();
                } while (current != null);
            }
            if (stack != null) {
                dos.writeInt(STRUCTS_START);
                while (!stack.empty()) {
                    Struct popped = stack.pop();
                    buildStruct(popped.getId(), popped.getDescriptor(), popped, dos);
                }
                dos.writeInt(STRUCTS_END);
            } else {
                buildStruct(quake.getId(), quake.getDescriptor(), quake, dos);
            }
            // The bytes are taken before the finally block closes the stream.
            return dos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	QuakeUtils.safeClose(dos);
        }
        // Reached only after an exception, which has already been printed.
        return null;
    }

    /**
     * Applies the same parent-chain check as build to nested structs. For a struct with no parent
     * or one already marked, it writes the fields in index order.
     */
    private static void buildStructFields(QuakeDataOutputStream dos, Struct quake) throws Exception {
        Stack<Struct> stack = null;
        if (quake.getParent() != null && !quake.isParentBuild()) {
            stack = new Stack<Struct>();
            Struct current = quake;
            do {
                current.setParentBuild(true);
                stack.push(current);
                current = current.getParent();
            } while (current != null);
        }
        if (stack != null) {
            dos.writeInt(STRUCTS_START);
            while (!stack.empty()) {
                Struct popped = stack.pop();
                buildStruct(popped.getId(), popped.getDescriptor(), popped, dos);
            }
            dos.writeInt(STRUCTS_END);
        } else {
            int size = quake.size();
            for (int i = 0; i < size; i++) {
                Field field = quake.get(i);
                buildSingleField(field, dos);
            }
        }
    }

    /**
     * 将字段序列化
     */
    private static void buildSingleField(Field field, QuakeDataOutputStream dos) throws Exception {
        // Null entries are skipped without writing anything.
        if (field == null) {
            return;
        }
        int id = field.getId();

        switch (field.getType()) {
            case Field.DOUBLE:
                buildDouble(id, field.getDescriptor(), field.toDouble(), dos);
                break;
            case Field.SHORT:
                buildShort(id, field.getDescriptor(), field.toShort(), dos);
                break;
            case Field.FLOAT:
                buildFloat(id, field.getDescriptor(), field.toFloat(), dos);
                break;
            case Field.BYTE:
                buildByte(id, field.getDescriptor(), field.toByte(), dos);
                break;
            case Field.BOOL:
                buildBoolean(id, field.getDescriptor(), field.toBoolean(), dos);
                break;
            case Field.INT32:
            case Field.UINT32:
            case Field.SINT32:
            case Field.FIXED32:
            case Field.SFIXED32:
                buildInt(id, field.getDescriptor(), field.toInt(), dos);
                break;
            case Field.INT64:
            case Field.FIXED64:
            case Field.SFIXED64:
                buildLong(id, field.getDescriptor(), field.toLong(), dos);
                break;
            case Field.BYTES:
                buildBytes(id, field.getDescriptor(), field.toBytes(), dos);
                break;
            case Field.STRING:
                buildString(id, field.getDescriptor(), field.toBytes(), dos);
                break;
            // Any other type code, including MESSAGE, REPEATED_MESSAGE, UINT64 and SINT64, is cast
            // to Struct. A field that is not a Struct throws here, and build then returns null.
            default:
                buildStruct(id, field.getDescriptor(), (Struct) field, dos);
                break;
        }
    }

    private static void buildLong(int id, String descriptor, long value, QuakeDataOutputStream dos) throws Exception {
        // All three long types are tagged SFIXED64, so the field's own long type code is not kept
        // in the output.
        writeTag(id, Field.SFIXED64, dos);
        writeFieldDescriptor(descriptor, dos);
        dos.writeLong(value);
    }

    private static void buildDouble(int id, String descriptor, double value, QuakeDataOutputStream dos) throws Exception {
        writeTag(id, Field.DOUBLE, dos);
        writeFieldDescriptor(descriptor, dos);
        dos.writeDouble(value);
    }

    private static void buildFloat(int id, String descriptor, float value, QuakeDataOutputStream dos) throws Exception {
        writeTag(id, Field.FLOAT, dos);
        writeFieldDescriptor(descriptor, dos);
        dos.writeFloat(value);
    }

    private static void buildShort(int id, String descriptor, short value, QuakeDataOutputStream dos) throws Exception {
        writeTag(id, Field.SHORT, dos);
        writeFieldDescriptor(descriptor, dos);
        dos.writeShort(value);
    }
    
    private static void buildByte(int id, String descriptor, byte value, QuakeDataOutputStream dos) throws Exception {
        writeTag(id, Field.BYTE, dos);
        writeFieldDescriptor(descriptor, dos);
        dos.writeByte(value);
    }

    private static void writeFieldDescriptor(String descriptor, QuakeDataOutputStream dos) throws Exception {
        // With descriptors off, a short 0 is written. That is the same output writeUTF gives for
        // an empty descriptor, so the record layout does not depend on the flag.
        if (Quake.USE_DESCRIPTOR) {
			writeUTF(descriptor == null ? "" : descriptor, dos);
		} else {
			dos.writeShort(0);
		}
    }

    /**
     *
     * @param id
     * @param descriptor
     * @param value
     * @param dos
     */
    private static void buildBoolean(int id, String descriptor, boolean value, QuakeDataOutputStream dos) throws Exception {
    	writeTag(id, Field.BOOL, dos);
    	writeFieldDescriptor(descriptor, dos);
    	dos.writeBoolean(value);
    }

    /**
     *
     * @param id
     * @param descriptor
     * @param value
     * @param dos
     */
    private static void buildInt(int id, String descriptor, int value, QuakeDataOutputStream dos) throws Exception {
    	// All five int types are tagged INT32, so the field's own int type code is not kept in the
    	// output.
    	writeTag(id, Field.INT32, dos);
    	writeFieldDescriptor(descriptor, dos);
    	dos.writeInt(value);
    }

    private static void buildBytes(int id, String descriptor, byte[] value, QuakeDataOutputStream dos) throws Exception {
    	writeTag(id, Field.BYTES, dos);
    	writeFieldDescriptor(descriptor, dos);
    	// When the first length is zero, a second int follows that separates null (0) from an
    	// empty array (1). A non-empty array writes only its length and bytes; for example, {7, 8}
    	// becomes 2 followed by the bytes 7 and 8.
    	if (value == null) {
    		dos.writeInt(0);
    		dos.writeInt(0);// nnnn or 0 表示长度为0
    	} else if (value.length == 0) {
    		dos.writeInt(0);
    		dos.writeInt(1);// nnnn or 1 表示空字串
    	} else {
    		dos.writeInt(value.length);
    		dos.write(value, 0, value.length);
    	}
    }

    private static void buildString(int id, String descriptor, byte[] value, QuakeDataOutputStream dos)
    		throws Exception {
    	writeTag(id, Field.STRING, dos);
    	writeFieldDescriptor(descriptor, dos);
    	// Uses the same null/empty scheme as buildBytes, but with short lengths.
    	if (value == null) {
    		dos.writeShort(0);
    		dos.writeShort(0);// nn or 0 表示长度为0
    	} else if (value.length == 0) {
    		dos.writeShort(0);
    		dos.writeShort(1);// nn or 1 表示空字串
    	} else {
    		dos.writeShort(value.length);
    		dos.write(value, 0, value.length);
    	}
    }

    private static void buildStruct(int id, String descriptor, Struct quake, QuakeDataOutputStream dos)
    		throws Exception {
    	// Frame order: start marker, a tag using the struct's own type, the descriptor, then the
    	// fields or parent chain, then the end marker.
    	dos.writeInt(STRUCT_START);
    	writeTag(id, quake.getType(), dos);
    	writeFieldDescriptor(descriptor, dos);
    	buildStructFields(dos, quake);
    	dos.writeInt(STRUCT_END);
    }

    private static void writeUTF(String str, QuakeDataOutputStream out) throws Exception {
    	// The length prefix counts UTF-8 bytes, not characters: one character that encodes to two
    	// bytes writes length 2.
    	byte[] utfBuf = str.getBytes("UTF-8");
    	out.writeShort(utfBuf.length);
    	out.write(utfBuf, 0, utfBuf.length);
    }

    private static void writeTag(int number, int wireType, QuakeDataOutputStream dos) throws Exception {
    	// The tag is the type code written with writeInt, followed by the field id written with
    	// writeShort.
    	dos.writeInt(wireType);
    	dos.writeShort(number);
    }
}
