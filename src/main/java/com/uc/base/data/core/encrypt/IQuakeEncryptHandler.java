package com.uc.base.data.core.encrypt;

/**
 * Encodes and decodes stored data with one encrypt type and key type.
 */
public interface IQuakeEncryptHandler {
    byte getEncryptType();

    byte getKeyType();

    byte[] encode(byte[] data);

    /**
     * Encodes data without its first prefixLen bytes.
     */
    byte[] encode(byte[] data, int prefixLen);

    /**
     * @return null when the data does not decode
     */
    byte[] decode(byte[] data);

    /**
     * Decodes data from offset prefixLen on.
     */
    byte[] decode(byte[] data, int prefixLen);

    QuakeEncryptionData encodeToEncryptionData(byte[] data, byte saveType);
}
