/*
 * Keeps push message icons as files under the app's files dir, one per URL, each named by the hex
 * MD5 of its URL. loadIcon reads the cached file, downloading first only when asked, and decodes
 * it through the bitmap delegate. preDownloadIcon fills the cache ahead of time, and
 * deleteUnUsedIconAsync prunes files no message still names. Download successes and failures, and
 * decode failures, are reported to PushStat.
 */
package com.uc.base.push.business.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.uc.base.push.business.adapter.PushStat;
import com.uc.base.push.business.core.StatKeyDef;
import com.uc.base.push.business.delegate.IBitmapDelegate;
import com.uc.base.push.business.model.PushBizConstDef;
import com.uc.base.push.business.model.PushMsg;
import com.uc.common.util.io.IOUtil;
import com.uc.common.util.text.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads the icons of push messages: from a file cache under the files dir, downloading them when
 * allowed, and decoding them through the bitmap delegate.
 */
public class PushIconLoader {
    /**
     * Notification data keys whose values are icon URLs. Pre-download and cleanup both walk these
     * keys, so a key added here is both fetched and kept.
     */
    private static final String[] ICON_KEYS = {"icon", "icon2", "poster"};
    private static final int TIMEOUT_MILLIS = 15000;

    private final IBitmapDelegate mBitmapDelegate;
    private final PushStat mPushStat;

    public PushIconLoader(IBitmapDelegate bitmapDelegate, PushStat pushStat) {
        mBitmapDelegate = bitmapDelegate;
        mPushStat = pushStat;
    }

    /**
     * Null for a blank URL, for a missing file when download is off or fails, and for an
     * unreadable or undecodable file.
     */
    public Bitmap loadIcon(Context context, String url, boolean allowDownload) {
        if (StringUtil.isEmptyWithTrim(url)) {
            return null;
        }
        File file = getCacheFile(context, url);
        // A cached file is used with no freshness check; the network is touched only when the file
        // is absent and allowDownload is true.
        if (!file.isFile() && (!allowDownload || !download(url, file))) {
            return null;
        }
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            Bitmap bitmap = mBitmapDelegate.createBitmap(input);
            if (bitmap == null) {
                // A file that won't decode is deleted, so a later call with download allowed can
                // fetch it again.
                file.delete();
                stat(url, "decode");
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        } finally {
            IOUtil.safeClose(input);
        }
    }

    public void preDownloadIcon(Context context, PushMsg pushMsg) {
        for (String key : ICON_KEYS) {
            String url = pushMsg.mNotificationData.get(key);
            if (StringUtil.isNotEmptyWithTrim(url)) {
                File file = getCacheFile(context, url);
                if (!file.isFile()) {
                    // The result is ignored here because failures are already reported through
                    // stat.
                    download(url, file);
                }
            }
        }
    }

    /**
     * Deletes, on a worker thread, the cached icons that none of the messages uses.
     */
    public void deleteUnUsedIconAsync(final Context context, final ArrayList<PushMsg> pushMsgs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds cache file names, the same hash names getCacheFile makes, so they compare
                // directly with the directory entries.
                Set<String> used = new HashSet<>();
                if (pushMsgs != null) {
                    for (PushMsg pushMsg : pushMsgs) {
                        for (String key : ICON_KEYS) {
                            String url = pushMsg.mNotificationData.get(key);
                            if (StringUtil.isNotEmptyWithTrim(url)) {
                                used.add(getCacheFile(context, url).getName());
                            }
                        }
                    }
                }
                File[] files = getCacheDir(context).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!used.contains(file.getName())) {
                            file.delete();
                        }
                    }
                }
            }
        }, "push_icon_clean").start();
    }

    private boolean download(String url, File file) {
        File dir = file.getParentFile();
        // Writing under a temp name means the final file appears only when complete, so isFile in
        // loadIcon never sees a partial download.
        File temp = new File(dir, file.getName() + ".tmp");
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Only a 200 response is accepted; any other status is thrown and reported with its
            // code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + connection.getResponseCode());
            }
            input = connection.getInputStream();
            output = new FileOutputStream(temp);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            // Closed before the rename so every byte is flushed; the later safeClose then does
            // nothing.
            output.close();
            if (!temp.renameTo(file)) {
                throw new IOException("can't rename " + temp);
            }
            mPushStat.statImageLoader(StatKeyDef.VALUE_IMAGE_LOADER_SUC, url, null);
            return true;
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, such as the ClassCastException from a non-HTTP URL,
            // so a bad URL gives false rather than a crash.
            temp.delete();
            stat(url, e.toString());
            return false;
        } finally {
            IOUtil.safeClose(input);
            IOUtil.safeClose(output);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void stat(String url, String reason) {
        mPushStat.statImageLoader(StatKeyDef.VALUE_IMAGE_LOADER_FAILED, url, reason);
    }

    private static File getCacheDir(Context context) {
        return new File(context.getFilesDir(), PushBizConstDef.ICON_PATH);
    }

    private static File getCacheFile(Context context, String url) {
        try {
            // The 16 digest bytes become 32 lowercase hex characters, two per byte; byte 0x0a
            // gives "0a".
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(getCacheDir(context), name.toString());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
