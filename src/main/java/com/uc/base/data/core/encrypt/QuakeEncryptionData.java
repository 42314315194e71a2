/*
 * Builds and reads a fixed 16-byte header that marks a payload as encrypted: four magic bytes,
 * then version, compression, encrypt-type and key-type bytes, with bytes 8 to 15 left zero.
 * wrapperData fills an instance for writing, getHeadData emits the header and getBodyData returns
 * the payload, which is kept apart from the header. The static parse methods read the same offsets
 * from a received array and fall back to defaults when it is no longer than the header.
 */
package com.uc.base.data.core.encrypt;

/**
 * 加密数据的头部信息封装与解析
 */
public class QuakeEncryptionData {
    /**
     * Magic bytes at offsets 0 to 3, checked by parseIsEncryptionData.
     */
    private static final byte[] UCMD_HEAD = {0x75, 0x63, 0x6D, 0x64}; // "ucmd"的ascii码
    /**
     * Only the first 8 bytes carry values. Every parse method treats input of this length or less
     * as headerless and returns its fallback.
     */
    public static final int HEAD_LEN = 16;

    private byte mVer = 1;                   // 数据版本
    private byte mCompressType = 0;           // compressType ,取值0/None:不做压缩,1-其它格式压缩
    private byte mEncryptType = 0;            // 加密类型: 默认0表示不加密; 1表示Minus8; 2表示M9类型; 3:表示M10加密
    private byte mEncryptKeyType = 0;         // 加密Key类型
    private byte[] mData = null;

    /**
     * 增加加密信息头部封装
     */
    public static QuakeEncryptionData wrapperData(byte[] data, byte ver, byte encryptType, byte encryptKeyType) {
        // The new instance keeps compression 0; only version, encrypt type, key type and data are
        // set.
        QuakeEncryptionData dataEncryption = new QuakeEncryptionData();
        dataEncryption.mVer = ver;
        // Goes through the setter, so a negative encryptType is dropped and the type stays 0.
        dataEncryption.setEncryptType(encryptType);
        dataEncryption.setEncryptKeyType(encryptKeyType);
        dataEncryption.setData(data);
        return dataEncryption;
    }

    /**
     * 生成数据头部信息
     */
    public byte[] getHeadData() {
        // Bytes 8 to 15 are never assigned and stay zero from array creation.
        byte[] head = new byte[HEAD_LEN];
        head[0] = UCMD_HEAD[0];
        head[1] = UCMD_HEAD[1];
        head[2] = UCMD_HEAD[2];
        head[3] = UCMD_HEAD[3];
        head[4] = mVer;
        head[5] = mCompressType;
        head[6] = mEncryptType;
        head[7] = mEncryptKeyType;
        return head;
    }

    /**
     * 获取版本号
     */
    public byte getVer() {
        return mVer;
    }

    /**
     * 获取内容
     */
    public byte[] getBodyData() {
        return mData;
    }

    /**
     * 设置加密Key类型
     */
    protected void setEncryptKeyType(byte keyType) {
        mEncryptKeyType = keyType;
    }

    /**
     * 设置压缩类型 不压缩
     */
    void setCompressType(QuakeEncryptDef.CompressType type) {
        // Every value, NONE included, stores 0, so the compression byte is always 0 after this
        // call.
        switch (type) {
            case NONE:
            default:
                mCompressType = 0;
                break;
        }
    }

    /**
     * 设置数据内容
     */
    public void setData(byte[] data) {
        mData = data;
    }

    /**
     * 设置加密类型
     */
    public void setEncryptType(byte encryptType) {
        // Any negative code, -1 included, is ignored and the previous type kept; e.g.
        // setEncryptType((byte) -1) on a new instance leaves 0.
        if (QuakeEncryptDef.TYPE_UNNKNOWN < encryptType) {
            mEncryptType = encryptType;
        }
    }

    /**
     * 解析数据头部是否为加密头信息
     */
    public static boolean parseIsEncryptionData(byte[] data) {
        // 长度不大于头信息
        if (data.length <= HEAD_LEN) {
            // Exactly 16 bytes is rejected too: a record needs at least one body byte after the
            // header. A null array throws here instead of returning false.
            return false;
        }

        // 检测数据UCMD头信息
        return data[0] == UCMD_HEAD[0]
                && data[1] == UCMD_HEAD[1]
                && data[2] == UCMD_HEAD[2]
                && data[3] == UCMD_HEAD[3];
    }

    /**
     * 解析数据版本
     */
    public static byte parseDataVer(byte[] data) {
        // 数据为空，或长度不大于头信息
        if ((null == data) || (data.length <= HEAD_LEN)) {
            // Falls back to 1, the same value mVer starts with.
            return 1;
        }

        return data[4];
    }

    /**
     * 解析压缩格式
     */
    static QuakeEncryptDef.CompressType parseCompressType(byte[] data) {
        // 长度不大于头信息
        if (data.length <= HEAD_LEN) {
            return QuakeEncryptDef.CompressType.NONE;
        }

        // Byte 5 is read, but every value maps to NONE.
        byte type = data[5];
        switch (type) {
            case 0:
            default:
                return QuakeEncryptDef.CompressType.NONE;
        }
    }

    /**
     * 解析加密类型
     */
    public static byte parseEncryptType(byte[] data) {
        // 长度不大于头信息
        if (data.length <= HEAD_LEN) {
            // Short input reports 0 (no encryption), while an unknown code in a full header yields
            // -1.
            return 0;
        }

        byte type = data[6];
        // Codes 0–5, 10 and 11 are passed through. Every other byte returns TYPE_UNNKNOWN.
        switch (type) {
            case 0 -> {
                return QuakeEncryptDef.TYPE_NONE;
            }
            case 1 -> {
                return QuakeEncryptDef.TYPE_M8;
            }
            case 2 -> {
                return QuakeEncryptDef.TYPE_M9;
            }
            case 3 -> {
                return QuakeEncryptDef.TYPE_M10;
            }
            case 4 -> {
                return QuakeEncryptDef.TYPE_CHACHA20;
            }
            case 5 -> {
                return QuakeEncryptDef.TYPE_RSA;
            }
            case 10 -> {
                return QuakeEncryptDef.TYPE_AES128;
            }
            case 11 -> {
                return QuakeEncryptDef.TYPE_AES256;
            }
            default -> {
                return QuakeEncryptDef.TYPE_UNNKNOWN;
            }
        }
    }

    /**
     * 解析加密Key类型
     */
    public static byte parseKeyType(byte[] data) {
        // 长度不大于头信息
        if (data.length <= HEAD_LEN) {
            // Short input reports -1, not the default key type 0.
            return QuakeEncryptDef.TYPE_UNNKNOWN;
        }

        return data[7];
    }

}
