/*
 * Holds the byte codes the encryption header uses for cipher type and key type, and the
 * compression choice. Encrypt codes run from 0 to 5 and then jump to 10 and 11.
 */
package com.uc.base.data.core.encrypt;

public class QuakeEncryptDef {
    /**
     * QuakeEncryptionData returns this for an encrypt-type byte not listed below, and for a key
     * type read from too-short input.
     */
    public static final byte TYPE_UNNKNOWN = -1;
    public static final byte TYPE_NONE = 0; // 不加密
    public static final byte TYPE_M8 = 1; // M8加密算法
    public static final byte TYPE_M9 = 2; // M9加密算法
    public static final byte TYPE_M10 = 3; // M10加密算法
    public static final byte TYPE_CHACHA20 = 4; // CHACHA20加密算法
    public static final byte TYPE_RSA = 5; //RSA加密算法
    public static final byte TYPE_AES128 = 10; // AES128加密算法
    public static final byte TYPE_AES256 = 11; // AES256加密算法

    public static final byte KEY_TYPE_DEFAULT = 0;   // 默认加密key
    public static final byte M8_KEY_COMMON = 1;  // M8(M9)加密算法，通用key加密
    public static final byte M8_KEY_INTER = 2;   // M8(M9)加密算法，内外网key加密
    public static final byte M8_KEY_LOCAL = 3;   // M8加密算法，local key加密

    /**
     * 压缩格式
     */
    public enum CompressType {
        NONE, // 不做压缩
        CompressType //其它格式压缩
    }
}
