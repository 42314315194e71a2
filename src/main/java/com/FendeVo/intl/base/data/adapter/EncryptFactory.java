package com.FendeVo.intl.base.data.adapter;

import com.uc.base.data.core.encrypt.IQuakeEncryptFactory;
import com.uc.base.data.core.encrypt.IQuakeEncryptHandler;

public class EncryptFactory implements IQuakeEncryptFactory {

	@Override
	public IQuakeEncryptHandler getEncryptHandler(byte encrypt_type, byte key_type) {
		// Only encrypt type 1 has a handler; any other type returns null, so callers must check.
		switch (encrypt_type) {
		case 1:
			return new QuakeM8EncryptHandler(key_type);
		default:
			return null;
		}
	}

}
