/*
 * Holds one slot of a Quake structure: an id, a descriptor, an alias, a label, a type code and the
 * value as a boxed object. The type code decides how the value is read back. getValue and
 * getBeanValue switch on it and unbox through the toXxx accessors, which cast the stored object
 * and return -1 or false when it is absent. String values may be stored as ByteString or String;
 * getValue keeps either, while getBeanValue turns a ByteString into text. Descriptors are reported
 * only when Quake.USE_DESCRIPTOR is on.
 */
package com.uc.base.data.core;

import com.uc.base.data.core.util.QuakeUtils;

/**
 * Field 代表一个字段或消息。使用Field进行存取数据
 *
 */
public class  Field {

    /**
     * Label codes. They overlap numerically with type codes (OPTIONAL and INT32 are both 1), which
     * works because label and type are kept in separate fields.
     */
    public static final byte REQUIRED = 2;
    public static final byte OPTIONAL = 1;
    public static final byte REPEATED = 3;
    
    /**
     * Type codes for nested structures. The serializer sends every type it does not handle
     * explicitly, including these, down the Struct path.
     */
    public static final byte MESSAGE = 0x32;
    public static final byte REPEATED_MESSAGE = 0x33;
    
    public static final byte BYTES = 13;
    public static final byte STRING = 12;
    public static final byte BOOL = 11;
    public static final byte BYTE = 17;
    public static final byte SHORT = 16;
    public static final byte FLOAT = 15;
    public static final byte DOUBLE = 14;

    /**
     * Integer type codes. Readers group 1-5 as int values and 6, 9 and 10 as long values, while
     * UINT64 and SINT64 have no case and come back as stored.
     */
    public static final byte INT32 = 1;
    public static final byte UINT32 = 2;
    public static final byte SINT32 = 3;
    public static final byte FIXED32 = 4;
    public static final byte SFIXED32 = 5;
    public static final byte INT64 = 6;
    public static final byte UINT64 = 7;
    public static final byte SINT64 = 8;
    public static final byte FIXED64 = 9;
    public static final byte SFIXED64 = 10;
    
    public static final byte BEAN = 100;

    /** Wire type for variable length data such as arrays, strings. */
    public static final byte WIRETYPE_LENGTH_DELIMITED = 2;
    /** Wire type for start group tag */
    public static final byte WIRETYPE_START_GROUP = 3;
    /** Wire type for end group tag */
    public static final byte WIRETYPE_END_GROUP = 4;
    /** Wire type for fixed width integers or floats. */
    public static final byte WIRETYPE_FIXED32 = 5;
    /** Wire type for base-128 varint. */
    public static final byte WIRETYPE_VARINT = 0;
    /** Wire type for fixed width integers or doubles. */
    public static final byte WIRETYPE_FIXED64 = 1;
    public static final byte TAG_TYPE_BITS = 3;
    public static final byte TAG_TYPE_MASK = 3;

    /** 字段标识(顺序号)(id) */
    private int mId;
    /** 描述(描述:用于记录Quake结构) */
    private Object mDescriptor;
    /**
     * 别名
     */
    private String mAlias;
    /** 字段类型 */
    private int mType;
    /** 实际值(value) */
    private Object mValue;
    /** 字段标签 */
    private int mLabel;
    
    public Field() {

    }

    public Field(int id, Object descriptor, int label, int type) {
        this(id, descriptor, null, label, type, null);
    }

    public Field(int id, Object descriptor, int label, int type, Object value) {
        this(id, descriptor, null, label, type, value);
    }

    public Field(int id, Object descriptor, String alias, int label, int type, Object value) {
        mId = id;
        mDescriptor = descriptor;
        mAlias = alias;
        mType = type;
        mValue = value;
        mLabel = label;
    }

    /**
     * 获取 descriptor
     *
     * @return
     */
    public String getDescriptor() {
        // With descriptors disabled every field reports the fixed text "hide"; a missing
        // descriptor reports "null".
        if (Quake.USE_DESCRIPTOR) {
            if (null == mDescriptor) {
                return "null";
            }
            if (mDescriptor instanceof byte[]) {
                // A byte[] descriptor is decoded once, and the result replaces the array, so later
                // calls skip the decoding.
                mDescriptor = QuakeUtils.utf8ByteToString((byte[]) mDescriptor);
            } else if (mDescriptor instanceof String) {
                return (String) mDescriptor;
            }
            return mDescriptor.toString();
        } else {
            return "hide";
        }

    }

    /**
     * 设置 descriptor
     *
     * @param descriptor
     */
    public void setDescriptor(String descriptor) {
        mDescriptor = descriptor;
    }

    public int getLabel() {
        return mLabel;
    }

    public void setLabel(int label) {
        mLabel = label;
    }

    /**
     * 获取 id
     *
     * @return
     */
    public int getId() {
        return mId;
    }

    /**
     * 设置 id
     *
     * @param id
     */
    public void setId(int id) {
        mId = id;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    /**
     * 获取 type
     *
     * @return
     */
    public int getType() {
        return mType;
    }

    /**
     * 设置 type
     *
     * @param type
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * 是否支持多值
     *
     * @return true:为多值 false:单值
     */
    public boolean isRepeated() {
        // Only the label decides this; the type code is not consulted.
        return mLabel == REPEATED;
    }

    public Object getValue() {
        if (null != mValue) {
            // Each numeric case unboxes through the matching toXxx method, which casts mValue, so
            // a value whose class does not match the type code throws ClassCastException. STRING
            // returns the ByteString or String as stored, and BYTES returns the internal array of
            // a ByteString.
            switch (mType) {
                case INT32:
                case UINT32:
                case SINT32:
                case FIXED32:
                case SFIXED32: {
                    return toInt();
                }
                case FIXED64:
                case INT64:
                case SFIXED64: {
                    return toLong();
                }
                case DOUBLE: {
                    return toDouble();
                }
                case SHORT: {
                    return toShort();
                }
                case FLOAT: {
                    return toFloat();
                }
                case BYTE: {
                    return toByte();
                }
                case BOOL: {
                    return toBoolean();
                }
                case STRING: {
                    return toByteString();
                }
                case BYTES: {
                    return toBytes();
                }
            }
        }
        // Reached for null values and for type codes with no case (MESSAGE, UINT64, SINT64, BEAN
        // and others), which come back unchanged.
        return mValue;
    }
    
    /**
     * Same dispatch as getValue, except that STRING values come back as text through toCharString.
     */
    public Object getBeanValue() {
        if (null != mValue) {
            switch (mType) {
                case INT32:
                case UINT32:
                case SINT32:
                case FIXED32:
                case SFIXED32: {
                    return toInt();
                }
                case FIXED64:
                case INT64:
                case SFIXED64: {
                    return toLong();
                }
                case DOUBLE: {
                    return toDouble();
                }
                case SHORT: {
                    return toShort();
                }
                case FLOAT: {
                    return toFloat();
                }
                case BYTE: {
                    return toByte();
                }
                case BOOL: {
                    return toBoolean();
                }
                case STRING: {
                    return toCharString();
                }
                case BYTES: {
                    return toBytes();
                }
            }
        }
        return mValue;
    }

    /**
     * 设置真实数据
     *
     * @param value
     */
    public void setValue(Object value) {
        mValue = value;
    }

    /**
     * 获取真实数据 (转换成int)
     *
     * @return if TYPE_INT
     */
    public int toInt() {
        // Absence is reported as -1, which cannot be told apart from a stored -1; check hasValue
        // first when that matters.
        if (hasValue()) {
            return (Integer) mValue;
        } else {
            return -1;
        }
    }

    public long toLong() {
        if (hasValue()) {
            return (Long) mValue;
        } else {
            return -1;
        }
    }

    public double toDouble() {
        if (hasValue()) {
            return (Double) mValue;
        } else {
            return -1;
        }
    }

    public short toShort() {
        if (hasValue()) {
            return (Short) mValue;
        } else {
            return -1;
        }
    }

    public float toFloat() {
        if (hasValue()) {
            return (Float) mValue;
        } else {
            return -1;
        }
    }

    public byte toByte() {
        if (hasValue()) {
            return (Byte) mValue;
        } else {
            return -1;
        }
    }

    public boolean toBoolean() {
        if (hasValue()) {
            return (Boolean) mValue;
        } else {
            return false;
        }
    }

    /**
     * 获取真实数据（转换成ByteString）
     * @return if TYPE_STRING
     */
    public Object toByteString() {
    	// Returns the stored object for ByteString and String alike. Any other class prints a
    	// stack trace and yields null rather than throwing.
    	if(null == mValue){
    		return null;
    	}else if(mValue instanceof ByteString){
    		return mValue;
    	}else if(mValue instanceof String){
    		return mValue;
    	}

    	try {
			throw new RuntimeException();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
    }
    
    /**
     * 获取真实数据（转换成String 仅限beanMode使用）
     * @return if TYPE_STRING
     */
    public Object toCharString() {
    	if(null == mValue){
    		return null;
    	}else if(mValue instanceof String){
    		return mValue;
    	}else if(mValue instanceof ByteString){
    		// A ByteString is decoded through its toString, which uses UTF-8 and gives an empty
    		// string when decoding fails.
    		return ((ByteString)mValue).toString();
    	}else{
    		try {
    			throw new RuntimeException();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return null;
    	}
    }
    
    /**
     * 获取真实数据（转换成byte[]）
     *
     * @return if TYPE_BYTES
     */
    public byte[] toBytes() {
    	if(null == mValue){
    		return null;
    	}else{
	    	try {
				// Returns the ByteString's internal array without copying. A value of another
				// class fails the cast, which is caught, printed and turned into null.
				return ((ByteString)mValue).refByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return null;
    	}
    }

    /**
     * if TYPE_MESSAGE
     *
     * @return
     */
    public Struct toMessage() {
        // Unchecked cast: the value must be a Struct or null, otherwise ClassCastException is
        // thrown.
        return (Struct) mValue;
    }

    @Override
    public String toString() {
        String valueStr = null;
        if (null == mValue) {
            valueStr = "NULL";
        } else {
            Object obj = getValue();
            if (null != obj) {
                valueStr = obj.toString();

                // Bytes are listed as signed decimals run together with no separator, stopping
                // after index 32 (33 values). For example, {1, -2} renders as "bytes length= 2
                // content=1-2".
                if (mType == BYTES) {
                    byte[] bytes = toBytes();
                    StringBuffer sb = new StringBuffer();
                    String info = "bytes length= " + bytes.length + " content=";
                    for (int i = 0; i < bytes.length; ++i) {
                        sb.append(bytes[i]);
                        if (i == 32) {
                            break;
                        }
                    }
                    valueStr = info + sb.toString();
                }
                // Every rendered value, bytes or not, is cut to at most 100 characters before the
                // descriptor is put in front.
                valueStr = valueStr.substring(0, Math.min(100, valueStr.length()));
            } else {
                valueStr = "NULL";
            }
        }
        return getDescriptor() + " : " + valueStr;
    }

    @Override
    protected Field clone() {
        // Copies the resolved descriptor text ("hide" when descriptors are off) rather than the
        // raw descriptor, and shares the value object instead of copying it.
        return new Field(getId(), getDescriptor(), getAlias(), getLabel(), getType(), mValue);
    }

    public boolean hasValue() {
        return mValue != null;
    }

    public boolean isPrimitive() {
        // True for every type code except MESSAGE.
        return mType != MESSAGE;
    }
    
    public boolean isSameValue(Object value){
        // A field with no value never matches, even when the argument is null.
        return null != mValue && mValue.equals(value);
    }

}
