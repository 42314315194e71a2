package com.uc.base.data.core.encrypt;

public interface IQuakeEncryptFactory {
    /**
     * @return the handler for this encrypt type and key type, or null when there is none
     */
    IQuakeEncryptHandler getEncryptHandler(byte encryptType, byte keyType);
}
