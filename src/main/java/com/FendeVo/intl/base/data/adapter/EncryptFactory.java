package com.FendeVo.intl.base.data.adapter;

import com.uc.base.data.core.encrypt.IQuakeEncryptFactory;
import com.uc.base.data.core.encrypt.IQuakeEncryptHandler;
import com.uc.base.data.core.encrypt.QuakeEncryptDef;

public class EncryptFactory implements IQuakeEncryptFactory {

	@Override
	public IQuakeEncryptHandler getEncryptHandler(byte encryptType, byte keyType) {
		// Only M8 has a handler; any other type returns null, so callers must check.
		switch (encryptType) {
		case QuakeEncryptDef.TYPE_M8:
			return new QuakeM8EncryptHandler(keyType);
		default:
			return null;
		}
	}

}
