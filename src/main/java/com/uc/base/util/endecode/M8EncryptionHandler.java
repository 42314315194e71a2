/*
 * Encodes and decodes byte arrays, strings and whole files with a repeating 8-entry XOR key plus a
 * two-byte checksum trailer. m8Encode XORs each byte with key[i % 8] and appends the XOR of all
 * plain bytes combined with key[0] and key[1]. m8Decode reverses the XOR and returns null when
 * that trailer does not match, so a wrong key or altered data is caught. The string and file
 * helpers read the whole input into memory, optionally gzip or gunzip it, call these two core
 * methods, and report failure by returning null or false after passing any exception to
 * ExceptionHandlerEx.
 */
package com.uc.base.util.endecode;

import com.uc.base.util.assistant.ExceptionHandlerEx;
import com.uc.common.util.compress.ZipUtil;
import com.uc.common.util.io.IOUtil;
import com.uc.common.util.text.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class M8EncryptionHandler {
    /**
     * Key type codes kept in mKeyType and mapped to a key array by getM8Key; KEY_NONE and any
     * other value map to no key.
     */
    public static final byte KEY_COMMON = 1;
    public static final byte KEY_INTER = 2;
    public static final byte KEY_LOCAL = 3;
    public static final byte KEY_NONE = 0;
    /**
     * Byte limit checked against File.length() by the two small-file methods, which hold the whole
     * file in one array; a larger file makes them return false.
     */
    public static final int MAX_FILE_SIZE = 8388608;
    /**
     * Each key needs exactly 8 entries, because the codec indexes it with i % 8 and rejects any
     * other length.
     */
    public static final int[] LOCAL_M8_KEY = { 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final int[] INTER_M8_KEY = { 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final int[] COMMON_M8_KEY = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Only the instance method m8DecodeSmallFile reads this field; the no-argument constructor
	 * sets KEY_LOCAL.
	 */
	protected byte mKeyType = KEY_LOCAL;

	public M8EncryptionHandler() {
		this(KEY_LOCAL);
	}

	public M8EncryptionHandler(byte keyType) {
			mKeyType = keyType;
	}

	/**
	 * Returns the shared static array itself, or null for KEY_NONE or an unknown code, in which
	 * case m8Decode returns null and m8DecodeSmallFile returns false.
	 */
	protected int[] getM8Key(int keyType) {
		int[] key = null;
		if (keyType == KEY_LOCAL) {
			key = LOCAL_M8_KEY;
		} else if (keyType == KEY_INTER) {
			key = INTER_M8_KEY;
		} else if (keyType == KEY_COMMON) {
			key = COMMON_M8_KEY;
		}
		return key;
	}

    public static String m8DecodeStrFromFile(InputStream is) {
        return m8DecodeStrFromFile(is, LOCAL_M8_KEY);
    }

    /**
     * Sizes the buffer from available() and reads once, then closes the stream itself, so the
     * caller must not reuse it; decoded bytes become UTF-8 text.
     */
    public static String m8DecodeStrFromFile(InputStream is, int[] key) {
        try {
            byte[] byteSrc = new byte[is.available()];
            is.read(byteSrc);
            is.close();
            byte[] byteDst = m8Decode(byteSrc, key);
            if (byteDst == null || byteDst.length < 1) {
                return null;
            }
            // Drops one trailing newline, e.g. decoded bytes "ab\n" give "ab"; an empty or failed
            // decode returns null instead.
            if (byteDst[byteDst.length - 1] == '\n') {
                return new String(byteDst, 0, byteDst.length - 1, "UTF-8");
            } else {
                return new String(byteDst, "UTF-8");
            }

        } catch (Exception e) {
            ExceptionHandlerEx.processFatalException(e);
            return null;
        }
    }

    public static String m8DecodeStrFromFile(String file) {
        return m8DecodeStrFromFile(file, LOCAL_M8_KEY);
    }

    /**
     * Reads File.length() bytes and, unlike the stream overload, builds the String with the
     * platform default charset; a missing file returns null without touching the decoder.
     */
    public static String m8DecodeStrFromFile(String file, int[] key) {
        File f = new File(file);
        if (!f.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            byte[] bytes = new byte[(int) f.length()];
            fis.read(bytes);
            fis.close();
            byte[] byteStr = m8Decode(bytes, key);
            if (byteStr == null || byteStr.length < 1) {
                return null;
            }
            if (byteStr[byteStr.length - 1] == '\n') {
                return new String(byteStr, 0, byteStr.length - 1);
            } else {
                return new String(byteStr);
            }
        } catch (Exception e) {
            ExceptionHandlerEx.processFatalException(e);
        } finally {
            IOUtil.safeClose(fis);
        }
        return null;
    }

    /**
     * Decodes src into dst with the key chosen by mKeyType and, when unzip is set, gunzips the
     * result; true means the output was written.
     */
    public boolean m8DecodeSmallFile(String src, String dst, boolean unzip) {
        if (StringUtil.isEmptyWithTrim(src) || StringUtil.isEmptyWithTrim(dst)) {
            return false;
        }
        File fileSrc = new File(src);
        if (!fileSrc.exists()) {
            return false;
        }
        if (fileSrc.length() > MAX_FILE_SIZE) {
            return false;
        }

        // With equal paths the output first goes to dst + ".tmp", because opening a
        // FileOutputStream on the source would empty it before it is read; the temp file then
        // replaces the source.
        boolean sameFile = false;
        if (dst.equals(src)) {
            sameFile = true;
            dst += ".tmp";
        }

        File fileDst = new File(dst);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(fileSrc);
            fos = new FileOutputStream(fileDst);
            byte[] data = new byte[(int) fileSrc.length()];
            fis.read(data);
            byte[] byteStr = m8Decode(data, getM8Key(mKeyType));
            if (byteStr == null || byteStr.length <= 0) {
                return false;
            }
            if (unzip) {
                byteStr = ZipUtil.unGzip(byteStr);
            }
            if (byteStr == null) {
                return false;
            }
            fos.write(byteStr);
            fos.flush();

            if (sameFile) {
                fileSrc.delete();
                fileDst.renameTo(fileSrc);
            }
        } catch (Exception e) {
            ExceptionHandlerEx.processFatalException(e);
            return false;
        } finally {
            IOUtil.safeClose(fis);
            IOUtil.safeClose(fos);
        }
        return true;
    }

	public static boolean m8EncodeSmallFile(String src, String dst, boolean zip) {
		return m8EncodeSmallFile(LOCAL_M8_KEY, src, dst, zip);
	}

    /**
     * Mirrors m8DecodeSmallFile: gzip happens before encoding, so decoding the result with unzip =
     * true gives back the original bytes.
     */
    public static boolean m8EncodeSmallFile(int[] key, String src, String dst, boolean zip) {
        if (StringUtil.isEmptyWithTrim(src) || StringUtil.isEmptyWithTrim(dst)) {
            return false;
        }
        File fileSrc = new File(src);
        if (!fileSrc.exists()) {
            return false;
        }
        if (fileSrc.length() > MAX_FILE_SIZE) {
            return false;
        }
        boolean sameFile = false;
        if (dst.equals(src)) {
            sameFile = true;
            dst += ".tmp";
        }
        File fileDst = new File(dst);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(fileSrc);
            fos = new FileOutputStream(fileDst);
            byte[] data = new byte[(int) fileSrc.length()];
            fis.read(data);
			if (zip) {
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            GZIPOutputStream gzipos = new GZIPOutputStream(baos);
	            gzipos.write(data);
	            baos.flush();
	            baos.close();
	            gzipos.close();
	            // baos is read only after gzipos.close(), which finishes the gzip stream and
	            // writes its trailer into baos.
	            data = baos.toByteArray();
	            if (data == null || data.length <= 0) {
	                return false;
	            }
			}
            byte[] byteStr = m8Encode(data, key);
            if (byteStr == null || byteStr.length < 0) {
                return false;
            }
            fos.write(byteStr);
            fos.flush();
            if (sameFile) {
                fileSrc.delete();
                fileDst.renameTo(fileSrc);
            }
        } catch (Exception e) {
            ExceptionHandlerEx.processFatalException(e);
            return false;
        } finally {
            IOUtil.safeClose(fis);
			IOUtil.safeClose(fos);
        }
        return true;
    }

    /**
     * Decodes from offset start and converts with the given charset; null means the decode failed
     * or the charset is unsupported.
     */
    public static String m8Decode(byte[] data, int[] key, String charset, int start) {
        byte[] byteStr = m8Decode(data, start, key);
        String str = null;
        if (byteStr != null) {
            try {
                str = new String(byteStr, charset);
            } catch (UnsupportedEncodingException e) {
                ExceptionHandlerEx.processFatalException(e);
            }
        }
        return str;
    }

    public static String m8Decode(byte[] data, int[] key, String charset) {
        return m8Decode(data, key, charset, 0);
    }

    public static byte[] m8Decode(byte[] data, int[] key) {
        return m8Decode(data, 0, key);
    }

    /**
     * The input must hold at least the 2 trailer bytes after start: for 10 bytes and start 3, len
     * is 5, bytes 3..7 are payload and bytes 8..9 the trailer. Returns null on bad arguments or a
     * trailer mismatch.
     */
    public static byte[] m8Decode(byte[] bytes, int start, int[] key) {
        if (start < 0 || bytes == null || bytes.length - start < 2) {
            return null;
        }
        if (key == null || key.length != 8) {
            return null;
        }
        int len = bytes.length - 2 - start;
        byte[] byteStr = null;
        byte b = 0;
        try {
            byteStr = new byte[len];
            for (int i = 0; i < len; i++) {
                // The key index counts from start, not from the array's first byte, so it matches
                // m8Encode, which always encodes a payload from index 0.
                byteStr[i] = (byte) (bytes[i + start] ^ key[i % 8]);
                b ^= byteStr[i];
            }

            // The checksum b is the XOR of the decoded bytes, the same value m8Encode computed
            // over the plain bytes.
            if (bytes[len + start] != (byte) ((key[0] ^ b) & 0xFF)) {
                return null;
            }
            if (bytes[len + start + 1] != (byte) ((key[1] ^ b) & 0xFF)) {
                return null;
            }
        } catch (Exception e) {
            ExceptionHandlerEx.processFatalException(e);
        }
        return byteStr;
    }

    /**
     * The output is two bytes longer than the input: plain bytes 0x41, 0x42 give b = 0x03, so the
     * last two bytes are 0x03 ^ key[0] and 0x03 ^ key[1]. An empty input yields just those two
     * bytes, which m8Decode turns back into an empty array.
     */
    public static byte[] m8Encode(byte[] bytes, int[] key) {
        if (bytes == null || key == null || key.length != 8) {
            return null;
        }

        int len = bytes.length;
        byte[] byteStr = null;
        byte b = 0;
        try {
            byteStr = new byte[len + 2];
            for (int i = 0; i < len; i++) {
                byteStr[i] = (byte) (bytes[i] ^ key[i % 8]);
                b ^= bytes[i];
            }

            byteStr[len] = (byte) (b ^ key[0]);
            byteStr[len + 1] = (byte) (b ^ key[1]);

        } catch (Exception e) {
            ExceptionHandlerEx.processFatalException(e);
        }
        return byteStr;
	}

	/**
	 * Unlike m8EncodeSmallFile, there is no size limit, no gzip step and no temp file for equal
	 * paths, and Throwable is caught, so errors such as OutOfMemoryError also return false.
	 */
	public static boolean m8EncodeFile(String src, String dst,
			int[] key) {
		if (StringUtil.isEmptyWithTrim(src) || StringUtil.isEmptyWithTrim(dst)) {
			return false;
		}
		File fileSrc = new File(src);
		if (!fileSrc.exists()) {
			return false;
		}
		File fileDst = new File(dst);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(fileSrc);
			fos = new FileOutputStream(fileDst);
			byte[] data = new byte[(int) fileSrc.length()];
			fis.read(data);

			byte[] byteStr = m8Encode(data, key);
			if (byteStr == null || byteStr.length < 0) {
				return false;
			}
			fos.write(byteStr);
			fos.flush();

		} catch (Throwable e) {
			ExceptionHandlerEx.processFatalException(e);
			return false;
		} finally {
			IOUtil.safeClose(fis);
			IOUtil.safeClose(fos);
		}
		return true;
	}
}
