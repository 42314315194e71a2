/*
 * Gives the storage library this app's settings. It holds the data directory passed at
 * construction and an encrypt factory that handles only M8. It sets a protocol version of 1, which
 * opens single-file storage encrypted with the local M8 key. Failure hooks go to AssertUtil or
 * print the stack trace, and the system language is always reported as en-us.
 */
package com.FendeVo.intl.base.data.adapter;

import android.util.Base64;

import com.uc.base.data.access.QuakeDaoFactory;
import com.uc.base.data.adapter.IEncryptProtocolUpgradeAdapter;
import com.uc.base.data.adapter.QuakeAdapterInterface;
import com.uc.base.data.core.encrypt.QuakeEncryptDef;
import com.uc.base.data.service.DataService;
import com.uc.common.util.compress.ZipUtil;
import com.uc.common.util.lang.AssertUtil;

public class QuakeAdapter extends QuakeAdapterInterface {

	private String mDataDir;

	public QuakeAdapter(String dataDir) {
		mDataDir = dataDir;
		setEncryptFactory(new EncryptFactory());
		setDebugInfoOutputLevel(4);
	}

	@Override
	public IEncryptProtocolUpgradeAdapter getEncryptProtocolUpgradeAdapter() {
		// A new, stateless adapter object is built on each call.
		return new IEncryptProtocolUpgradeAdapter() {
			@Override
			public int getMaxEncryptProtocolVersion() {
				return 1;
			}

			@Override
			public boolean needSaveToOldEncryptProtocolVersionFile() {
				return false;
			}

			@Override
			public boolean forceLoadLatestModifiedFile() {
				return false;
			}

			@Override
			public DataService openDataService(String dataDir, boolean allowReset) {
				return DataService.openDataService(
						QuakeDaoFactory.DataServiceDriver.SINGLE_FILE_ACCESS_DAO, dataDir,
						allowReset, QuakeEncryptDef.TYPE_M8,
						QuakeEncryptDef.M8_KEY_LOCAL);
			}
		};
	}

	@Override
	public String getDataDir() {
		return mDataDir;
	}

	@Override
	public void assertFail(String errMsg) {
		AssertUtil.fail(errMsg);
	}

	@Override
	public void assertFail(String errMsg, byte[] commitStatData) {
		// The commit data is gzipped and then Base64-encoded so that the binary bytes can travel
		// inside the text of the assert message.
		AssertUtil.fail(errMsg + ", base64edGzipedData:"
				+ Base64.encodeToString(ZipUtil.gzip(commitStatData), Base64.DEFAULT));
	}

	@Override
	public void onException(Throwable throwable) {
		throwable.printStackTrace();
	}

	@Override
	public String getSystemSettingLang() {
		return "en-us";
	}
}
