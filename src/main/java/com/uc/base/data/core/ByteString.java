/*
 * Wraps a byte array as the value of string and bytes fields. It is built either by copying the
 * input (copyFrom, copyFromUtf8, the String constructor) or by taking a caller's array without a
 * copy (newFrom, refFrom). Callers can read single bytes, fresh copies, the shared internal array,
 * a read-only buffer view or decoded text. Equality compares contents byte by byte. hashCode
 * caches its result in a volatile field, which assumes the array does not change after the first
 * call.
 */
package com.uc.base.data.core;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * StringQuake 的核心就是 Quake本身，ByteString 用于记录Field 值类型为bytes和string，作为Struct的值的封装类。
 *
 */
public final class ByteString {


	/**
	 * Shared zero-length instance; copyFrom(List) returns it for an empty list.
	 */
	public static final ByteString EMPTY = new ByteString(new byte[0]);


    /**
     * Cached hash value. Duplicate hash calculation is possible but harmless as
     * the result will always be the same.
     */
    private volatile int hash = 0;

    /**
     * Backing array. It is shared with the caller when built by newFrom or refFrom, and
     * refByteArray hands it out, so writes through either side change this value.
     */
    private final byte[] bytes;

    public ByteString(String content){
    	byte[] tmp;
    	try {
    		// Encodes as UTF-8. On an encoding failure it falls back to encoding an empty string
    		// and only logs the error, instead of throwing.
    		tmp = content.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			tmp = "".getBytes();
			Log.e("ByteString", "utf-8 decode error !", e);
		}
    	bytes = tmp;
    }

    private ByteString(byte[] data) {
        bytes = data;
    }

    /**
     * 根据下标读取字节内容<br>
     * 备注：length>index
     * @param index
     * @return
     */
    public byte byteAt(int index) {
        // There is no bounds check here; an index outside 0..size()-1 raises
        // ArrayIndexOutOfBoundsException from the array access.
        return bytes[index];
    }

    /**
     * 返回字节内容的长度，0表示没有内容
     * @return
     */
    public int size() {
        return bytes.length;
    }

    /**
     * true表示字节内容内容空
     * @return
     */
    public boolean isEmpty() {
        return bytes.length == 0;
    }

    /**
     * bytes数组某段内容拷贝到ByteString内
     * @param bytes
     * @param offset
     * @param size
     * @return
     */
    public static ByteString copyFrom(byte[] bytes, int offset, int size) {
        byte[] copy = new byte[size];
        // Takes exactly size bytes starting at offset, so offset + size must not exceed
        // bytes.length. The copy keeps later changes to the source out of this value.
        System.arraycopy(bytes, offset, copy, 0, size);
        return new ByteString(copy);
    }

    /**
     * 直接使用byte[]创建ByteString
     * @param bytes
     * @return
     */
	public static ByteString newFrom(byte[] bytes){
		// Takes the array itself with no copy. The caller gives up ownership and must not change
		// it, or equality and the cached hash stop matching the content.
		return new ByteString(bytes);
	}

    /**
     * bytes数组完全内容拷贝到ByteString内
     * @param bytes
     * @return
     */
    public static ByteString copyFrom(byte[] bytes) {
        return copyFrom(bytes, 0, bytes.length);
    }

    static ByteString refFrom(byte[] bytes) {
        // Package-private twin of newFrom: wraps the given array by reference.
        return new ByteString(bytes);
    }

    /**
     * ByteBuffer d段内容拷贝到ByteString内
     * @param bb
     * @param size
     * @return
     */
    public static ByteString copyFrom(ByteBuffer bb, int size) {
        byte[] copy = new byte[size];
        // Reads size bytes from the buffer's current position and advances it; fewer remaining
        // bytes raise BufferUnderflowException.
        bb.get(copy);
        return new ByteString(copy);
    }

    /**
     * ByteBuffer完整内容拷贝到ByteString内
     * @param bb
     * @return
     */
    public static ByteString copyFrom(ByteBuffer bb) {
        // Consumes everything from position to limit, leaving the buffer with no remaining bytes.
        return copyFrom(bb, bb.remaining());
    }

    /**
     * 将字符串转换为字节内容存放到ByteString内
     * @param text       encoded with charsetName
     * @return
     * @throws UnsupportedEncodingException 
     */
    public static ByteString copyFrom(String text, String charsetName) throws UnsupportedEncodingException {
        return new ByteString(text.getBytes(charsetName));
    }

    /**
     * 将字符串转换为utf-8字节内容存放到ByteString内
     * @param text
     * @return
     */
    public static ByteString copyFromUtf8(String text) {
        try {
            return new ByteString(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported?", e);
        }
    }

    /**        
     * 将多个ByteString内容复制到新的ByteString中
     * @param byteStrings
     * @return
     */
    public static ByteString copyFrom(List<ByteString> byteStrings) {
    	// An empty list yields EMPTY, and a one-element list returns that very element rather than
    	// a copy; only two or more items are flattened.
    	if(byteStrings.size() == 0){
    		return ByteString.EMPTY;
    	}else if(byteStrings.size() == 1){
    		return byteStrings.get(0);
    	}
    	
        // The first pass sums the sizes so the target is allocated once. For example, items of 2
        // and 3 bytes give a 5-byte array, filled at offsets 0 and 2.
        int size = 0;
        for(ByteString item:byteStrings){
        	size += item.size();
        }
        
        byte[] flatten = new byte[size];
        
        int offset = 0;
        for(ByteString item:byteStrings){
        	System.arraycopy(item.bytes, 0, flatten, offset, item.size());
        	offset += item.size();
        }
        
        return new ByteString(flatten);
    }

    /**
     * 将ByteString内的内容复制到bytes中
     * @param target
     * @param offset
     */
    public void copyTo(byte[] target, int offset) {
        // Copies the whole content, so target needs at least offset + size() slots.
        System.arraycopy(bytes, 0, target, offset, bytes.length);
    }

    /**
     * 将ByteString内的内容复制到bytes中
     * @param sourceOffset
     * @param target
     * @param targetOffset
     * @param size
     */
    public void copyTo(byte[] target, int sourceOffset, int targetOffset, int size) {
        System.arraycopy(bytes, sourceOffset, target, targetOffset, size);
    }

    /**
     * 将ByteString内的内容复制到byte[]内
     *
     * @return
     */
    public byte[] toByteArray() {
        final int size = bytes.length;
        byte[] copy = new byte[size];
        // Returns a fresh copy, unlike refByteArray, so the caller may change it freely.
        System.arraycopy(bytes, 0, copy, 0, size);
        return copy;
    }

    /**
     * 直接返回内部存在byte[]
     *
     * @return
     */
    public byte[] refByteArray(){
    	return bytes;
    }

    /**
     * 以只读ByteBuffer形式包装ByteString内的内容
     *
     * @return read-only buffer over the internal array
     */
    public ByteBuffer asReadOnlyByteBuffer() {
        // Wraps the internal array without copying. The view starts at position 0 with limit
        // size() and rejects writes, but changes made through refByteArray still show in it.
        return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
    }

    /**
     * 将ByteString内的内容以字符串形式返回
     * @param charsetName
     * @return
     * @throws UnsupportedEncodingException 
     */
    public String toString(String charsetName) throws UnsupportedEncodingException {
        return new String(bytes, charsetName);
    }

    /**
     * 将ByteString内的字节内容转化为utf8形式的字符串
     * @return
     */
    public String toStringUtf8() {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported?", e);
        }
    }

    @Override
    public String toString() {
    	// Decoding errors are logged and turned into an empty string, so toString does not throw
    	// them.
    	try {
    		return toStringUtf8();
    	} catch (RuntimeException e) {
    		Log.e("ByteString", "utf-8 decode error !", e);
    	}
    	return "";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (!(o instanceof ByteString)) {
          return false;
        }

        ByteString other = (ByteString)o;
        // Lengths are compared first, so the loop only runs for equal sizes.
        final int size = bytes.length;
        if (size != other.bytes.length) {
          return false;
        }

        byte[] thisBytes = bytes;
        byte[] otherBytes = other.bytes;
        for (int i = 0; i < size; i++) {
          if (thisBytes[i] != otherBytes[i]) {
            return false;
          }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Zero means "not computed yet". Racing threads may each compute it, but they always store
        // the same value.
        int h = hash;

        if (h == 0) {
          final byte[] thisBytes = bytes;
          final int size = thisBytes.length;
          // Seeds with the length, then folds in each signed byte. For example, {1, 2} gives 2,
          // then 2*31+1 = 63, then 63*31+2 = 1955.
          h = size;

          for (int i = 0; i < size; i++) {
            h = h * 31 + thisBytes[i];
          }
          // A computed result of 0 (for example, the empty array: seed 0 and no bytes) is stored
          // as 1, so the cache is not recomputed on every call.
          if (h == 0) {
            h = 1;
          }
          hash = h;
        }
        return h;
    }
}
