package com.sdk.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {
    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Free bytes on the disk that holds file, measured at its nearest existing folder.
     */
    public static long diskFreeSize(File file) {
        File existing = file.getAbsoluteFile();
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        return existing == null ? 0 : existing.getUsableSpace();
    }
}
