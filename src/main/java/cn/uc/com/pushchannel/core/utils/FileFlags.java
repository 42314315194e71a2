package cn.uc.com.pushchannel.core.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Boolean flags kept as files in the app's files dir, so every process and every restart sees
 * them: a flag is set while its file exists.
 */
public class FileFlags {
    private static final String DIR = "channel_flags";
    private static File sDir;

    static void init(Context context) {
        sDir = new File(context.getFilesDir(), DIR);
    }

    public static boolean setFlag(String name, boolean value) {
        if (sDir == null) {
            return false;
        }
        File file = new File(sDir, name);
        if (!value) {
            return !file.exists() || file.delete();
        }
        try {
            return (sDir.isDirectory() || sDir.mkdirs()) && (file.exists() || file.createNewFile());
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean getFlag(String name) {
        return sDir != null && new File(sDir, name).exists();
    }
}
