/*
 * Stores serialized beans as one file per (table, key) under the data dir's quake folder, with
 * URL-encoded table and key names. save serializes the bean and encodes it with the handler the
 * adapter's encrypt factory gives for this service's types, or wraps it unencrypted when there is
 * none. It writes header and body to a temp file that is then renamed into place. load reverses
 * this, choosing the decoder by the encrypt type parsed from the file rather than the service's
 * own.
 */
package com.uc.base.data.service;

import com.uc.base.data.access.QuakeDaoFactory;
import com.uc.base.data.adapter.QuakeAdapterHelper;
import com.uc.base.data.adapter.QuakeAdapterInterface;
import com.uc.base.data.core.DataEntry;
import com.uc.base.data.core.Quake;
import com.uc.base.data.core.encrypt.IQuakeEncryptHandler;
import com.uc.base.data.core.encrypt.QuakeEncryptDef;
import com.uc.base.data.core.encrypt.QuakeEncryptionData;
import com.uc.base.data.core.util.QuakeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Keeps beans per (table, key), one file each under the data dir, encoded by the adapter's
 * encryption and wrapped with the "ucmd" header.
 */
public class DataService {
    private static final String ROOT = "quake";
    private static final byte DATA_VERSION = 1;

    private final File mRoot;
    /**
     * When true, load deletes a file that fails to decode.
     */
    private final boolean mAllowReset;
    private final byte mEncryptType;
    private final byte mKeyType;

    private DataService(String dataDir, boolean allowReset, byte encryptType, byte keyType) {
        mRoot = new File(dataDir, ROOT);
        mAllowReset = allowReset;
        mEncryptType = encryptType;
        mKeyType = keyType;
    }

    /**
     * The data service of the app's adapter; null when no adapter is set.
     */
    public static DataService openDataService() {
        QuakeAdapterInterface adapter = QuakeAdapterHelper.getAdapter();
        if (adapter == null) {
            return null;
        }
        // The protocol adapter builds the service, here always with reset allowed.
        return adapter.getEncryptProtocolUpgradeAdapter().openDataService(adapter.getDataDir(), true);
    }

    public static DataService openDataService(QuakeDaoFactory.DataServiceDriver driver, String dataDir,
                                              boolean allowReset, byte encryptType, byte keyType) {
        // A null dir gives null instead of a service.
        if (dataDir == null) {
            return null;
        }
        return new DataService(dataDir, allowReset, encryptType, keyType);
    }

    private File getFile(String table, String key) {
        try {
            // Encoding keeps each name a single path segment; e.g. key "a/b" becomes the file
            // "a%2Fb".
            return new File(new File(mRoot, URLEncoder.encode(table, "UTF-8")), URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static IQuakeEncryptHandler getHandler(byte encryptType, byte keyType) {
        QuakeAdapterInterface adapter = QuakeAdapterHelper.getAdapter();
        // Null means no encryption: type NONE, no adapter, or no encrypt factory.
        if (encryptType == QuakeEncryptDef.TYPE_NONE || adapter == null || adapter.getEncryptFactory() == null) {
            return null;
        }
        return adapter.getEncryptFactory().getEncryptHandler(encryptType, keyType);
    }

    /**
     * @return the entry kept under (table, key), or null when there is none or it doesn't decode
     */
    public DataEntry load(String table, String key) {
        File file = getFile(table, key);
        if (!file.isFile()) {
            return null;
        }
        byte[] raw = new byte[(int) file.length()];
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            int read = 0;
            // read may return fewer bytes than asked, so this loops until the buffer is full or
            // the file ends.
            while (read < raw.length) {
                int count = input.read(raw, read, raw.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
        } catch (IOException e) {
            QuakeAdapterHelper.onException(e);
            return null;
        } finally {
            QuakeUtils.safeClose(input);
        }
        byte[] data = decode(raw);
        if (data == null) {
            // An undecodable file is reported, e.g. one with a bad header or with an encrypt type
            // that has no handler, and is deleted if reset is allowed.
            QuakeAdapterHelper.assertFail("damaged data: " + table + "/" + key);
            if (mAllowReset) {
                file.delete();
            }
            return null;
        }
        // The entry keeps the header's data version, the decoded body and the backing file.
        return new DataEntry(QuakeEncryptionData.parseDataVer(raw), data, file);
    }

    private static byte[] decode(byte[] raw) {
        if (!QuakeEncryptionData.parseIsEncryptionData(raw)) {
            return null;
        }
        byte encryptType = QuakeEncryptionData.parseEncryptType(raw);
        if (encryptType == QuakeEncryptDef.TYPE_NONE) {
            // Unencrypted data is everything after the HEAD_LEN header bytes.
            byte[] body = new byte[raw.length - QuakeEncryptionData.HEAD_LEN];
            System.arraycopy(raw, QuakeEncryptionData.HEAD_LEN, body, 0, body.length);
            return body;
        }
        IQuakeEncryptHandler handler = getHandler(encryptType, QuakeEncryptionData.parseKeyType(raw));
        // The handler decodes from HEAD_LEN on; a missing handler or a failed decode gives null.
        return handler == null ? null : handler.decode(raw, QuakeEncryptionData.HEAD_LEN);
    }

    public boolean save(String table, String key, Quake bean) {
        // A null bean or a null serialization fails the save before anything touches the disk.
        byte[] bytes = bean == null ? null : bean.toByteArray();
        if (bytes == null) {
            return false;
        }
        IQuakeEncryptHandler handler = getHandler(mEncryptType, mKeyType);
        // Without a handler the bytes are stored as they are under TYPE_NONE with the default key
        // type.
        QuakeEncryptionData data = handler != null ? handler.encodeToEncryptionData(bytes, DATA_VERSION)
                : QuakeEncryptionData.wrapperData(bytes, DATA_VERSION, QuakeEncryptDef.TYPE_NONE, QuakeEncryptDef.KEY_TYPE_DEFAULT);
        if (data.getBodyData() == null) {
            return false;
        }
        File file = getFile(table, key);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // Writing to a temp file first leaves the existing entry intact if the write fails
        // partway.
        File temp = new File(dir, file.getName() + ".tmp");
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(temp);
            output.write(data.getHeadData());
            output.write(data.getBodyData());
            // Syncs to the device before the rename, so the renamed file holds the full data.
            output.getFD().sync();
        } catch (IOException e) {
            QuakeAdapterHelper.onException(e);
            return false;
        } finally {
            QuakeUtils.safeClose(output);
        }
        // Returns false if the rename fails, and the temp file then stays behind.
        return temp.renameTo(file);
    }

    public boolean delete(String table, String key) {
        File file = getFile(table, key);
        // A missing entry already counts as deleted and returns true.
        return !file.exists() || file.delete();
    }
}
