/*
 * Each file is stored in sdk_cache under a hex MD5 digest of its url key. Its last-modified time
 * marks when it was last used: getFilePath and putFile refresh it, and trim deletes the oldest
 * files first. Until initializeDiskCache succeeds, lookups find nothing and putFile reports 0.
 * Lookups and puts hold the class lock.
 */
package com.sdk.imp.dislrucache;

import android.content.Context;

import com.sdk.utils.Commons;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The SDK's disk cache of downloaded files, keyed by url. Past MAX_SIZE bytes the least recently
 * used files go first.
 */
public class CacheUtil {
    /**
     * This is 100 MiB. The size is checked only inside putFile, so the cache may stay larger until
     * the next put.
     */
    private static final long MAX_SIZE = 100L * 1024 * 1024;
    public static boolean mIsInitialized;
    private static File sDir;
    private static File sTmpDir;

    public interface DiskLruCachePutListener {
        /**
         * result: 1 stored, 0 failed.
         */
        void onPut(String key, int result);
    }

    public static synchronized boolean initializeDiskCache(Context context) {
        // A repeat call returns at once, unless the directory has been deleted since; in that case
        // it is created again.
        if (mIsInitialized && sDir.isDirectory()) {
            return true;
        }
        if (context == null) {
            return false;
        }
        File dir = new File(context.getCacheDir(), "sdk_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        sDir = dir;
        // The temp directory is only named here and is not created.
        sTmpDir = new File(context.getCacheDir(), "sdk_cache_tmp");
        mIsInitialized = true;
        return true;
    }

    private static File file(String key) {
        try {
            // The digest gives a fixed-length name with no path characters from the url. If it
            // fails, the key's hashCode is used instead, and two keys can then share a file.
            return new File(sDir, Commons.toHexString(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))));
        } catch (Exception e) {
            return new File(sDir, String.valueOf(key.hashCode()));
        }
    }

    public static synchronized boolean isContainsKey(String key) {
        return mIsInitialized && file(key).isFile();
    }

    /**
     * The cached file's path, null when there is none.
     */
    public static synchronized String getFilePath(String key) {
        if (!mIsInitialized) {
            return null;
        }
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        // Touching the file marks it as recently used, so trim deletes it last.
        file.setLastModified(System.currentTimeMillis());
        return file.getAbsolutePath();
    }

    public static File getTmpDirectory() {
        return sTmpDir;
    }

    /**
     * Moves file into the cache under key.
     */
    public static void putFile(String key, File file, DiskLruCachePutListener listener) {
        int result = 0;
        synchronized (CacheUtil.class) {
            File target = file(key);
            // renameTo returns false when the move can't be done, for example when the source is
            // missing or on another filesystem. Then nothing is stored and result stays 0.
            if (mIsInitialized && file.renameTo(target)) {
                target.setLastModified(System.currentTimeMillis());
                trim();
                result = 1;
            }
        }
        // The listener is called outside the lock, so a slow or reentrant listener doesn't block
        // other callers.
        if (listener != null) {
            listener.onPut(key, result);
        }
    }

    private static void trim() {
        File[] files = sDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: files of 60, 50 and 30 MB, oldest first, add up to 140. Deleting the 60 MB file
        // leaves 80, so the loop stops. A single new file larger than MAX_SIZE is deleted too.
        for (int i = 0; total > MAX_SIZE && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
