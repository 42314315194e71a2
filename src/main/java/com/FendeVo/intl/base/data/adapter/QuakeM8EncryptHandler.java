/*
 * Adapts the inherited M8 cipher to the storage library's handler interface. Every encode and
 * decode uses the M8 key picked by the key type given at construction, and the result can be
 * wrapped with its save, encrypt and key types.
 */
package com.FendeVo.intl.base.data.adapter;

import com.uc.base.data.core.encrypt.IQuakeEncryptHandler;
import com.uc.base.data.core.encrypt.QuakeEncryptDef;
import com.uc.base.data.core.encrypt.QuakeEncryptionData;
import com.uc.base.util.endecode.M8EncryptionHandler;

public class QuakeM8EncryptHandler extends M8EncryptionHandler implements IQuakeEncryptHandler {

	public QuakeM8EncryptHandler(final byte keyType) {
		super(keyType);
	}

	/**
	 * Without an argument, the local key is used.
	 */
	public QuakeM8EncryptHandler() {
		this(KEY_LOCAL);
	}

	@Override
	public byte getKeyType() {
		return mKeyType;
	}

	@Override
	public byte[] encode(byte[] data) {
		return m8Encode(data, getM8Key(mKeyType));
	}

	@Override
	public byte[] encode(byte[] data, int prefixLen) {
		// A positive prefixLen drops that many leading bytes before encoding. For example, 10
		// bytes with a prefix of 4 encode only the last 6. A prefixLen larger than data.length
		// gives a negative array size and throws.
		if (prefixLen > 0) {
			byte[] temp = new byte[data.length - prefixLen];
			System.arraycopy(data, prefixLen, temp, 0, temp.length);
			data = temp;
		}
		return encode(data);
	}

	@Override
	public byte[] decode(byte[] data) {
		return decode(data, 0);
	}

	@Override
	public byte[] decode(byte[] data, int prefixLen) {
		// Unlike encode, this does not trim the prefix itself; it passes the prefix length on to
		// m8Decode.
		return m8Decode(data, prefixLen, getM8Key(mKeyType));
	}

	@Override
	public byte getEncryptType() {
		return QuakeEncryptDef.TYPE_M8;
	}

	@Override
	public QuakeEncryptionData encodeToEncryptionData(byte[] data, byte saveType) {
		// The encoded bytes are wrapped with the save type, encrypt type M8 and this handler's key
		// type.
		return QuakeEncryptionData.wrapperData(encode(data), saveType, getEncryptType(), mKeyType);
	}
}
