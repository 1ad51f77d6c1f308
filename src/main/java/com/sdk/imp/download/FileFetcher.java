/*
 * Downloads files by URL into a disk LRU cache, and lets any number of callers share one download
 * per URL. fetch puts a FileDownloadTask in a static map keyed by URL and starts it. The task
 * checks the cache, fails if cache-only, or else fetches over the network, writes the body to a
 * temp file and puts it into the cache. Either outcome removes the task from the map, then reports
 * to every listener through ThreadHelper.runOnUiThread. All reads and writes of a task's listener
 * list go through that same helper.
 */
package com.sdk.imp.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.api.InternalAdError;
import com.sdk.imp.dislrucache.CacheUtil;
import com.sdk.utils.FileUtil;
import com.sdk.utils.Networking;
import com.sdk.utils.StreamUtil;
import com.sdk.utils.ThreadHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FileFetcher {
    private final static String TAG = "FileFetcher";
    /**
     * Maps each URL to its in-flight task and also serves as the lock for every map operation. An
     * entry exists from just before start until notifyComplete or notifyFailed removes it, so its
     * presence means a download is still pending.
     */
    private static HashMap<String, FileDownloadTask> sDownloadingMap;
    private static CacheUtil sFileCacheUtil;

    static {
        sFileCacheUtil = new CacheUtil();
        sDownloadingMap = new HashMap<String, FileDownloadTask>();
    }

    private FileFetcher() {

    }

    /**
     * An empty URL fails at once to this listener only and never touches the map. cacheOnly
     * applies only when this call creates the task; joining an existing task keeps that task's
     * setting.
     */
    public static void fetch(Context context, String downloadUrl, boolean cacheOnly, FetchListener listener) {
        if (TextUtils.isEmpty(downloadUrl)) {
            Log.d(TAG, "fetch: invalid url");
            if (listener != null) {
                listener.onFailed(downloadUrl, InternalAdError.NETWORK_URL_ERROR);
            }
            return;
        }

        // Checking, joining and starting happen under the map's lock, so two fetches of one URL
        // never start two downloads, and a joining listener always hears the task's result.
        synchronized (sDownloadingMap) {
            if (!isDownloading(downloadUrl)) {
                FileDownloadTask task = new FileDownloadTask(downloadUrl);
                recordTask(downloadUrl, task);
                task.setCacheOnly(cacheOnly);
                task.addListener(listener);
                // start can finish synchronously on a cache hit or early failure, and then
                // removeTask takes the same lock again while it is held here; Java monitors are
                // reentrant, so this does not block.
                task.start(context);
            } else {
                FileDownloadTask task = getTask(downloadUrl);
                if (task != null) {
                    task.addListener(listener);
                }
            }
        }
    }

    /**
     * Returns null when the disk cache cannot be initialised; otherwise returns whatever CacheUtil
     * maps the key to.
     */
    public static String getFilePath(Context context,String key) {
        if (!CacheUtil.initializeDiskCache(context)){
            return  null;
        }
        return CacheUtil.getFilePath(key);
    }

    private static FileDownloadTask getTask(String downloadUrl) {
        synchronized (sDownloadingMap) {
            return sDownloadingMap.get(downloadUrl);
        }
    }

    private static boolean isDownloading(String downloadUrl) {
        synchronized (sDownloadingMap) {
            return sDownloadingMap.containsKey(downloadUrl);
        }
    }

    private static void recordTask(String downloadUrl, FileDownloadTask task) {
        synchronized (sDownloadingMap) {
            sDownloadingMap.put(downloadUrl, task);
        }
    }

    private static void removeTask(String downloadUrl) {
        synchronized (sDownloadingMap) {
            sDownloadingMap.remove(downloadUrl);
        }
    }

    /**
     * If the disk cache cannot be initialised, this returns without ever calling the listener.
     */
    public static void saveToLocal(Context context,String key, File file, final CacheUtil.DiskLruCachePutListener listener) {
        if (!CacheUtil.initializeDiskCache(context)){
            return ;
        }

        CacheUtil.putFile(key,file,listener);
    }

    public interface FetchListener {
        void onFailed(String downloadUrl, InternalAdError error);

        void onComplete(String downloadUrl, String filePath, boolean fromCache);
    }

    static class FileDownloadTask {
        /**
         * 30 MiB, which is 31,457,280 bytes; a reported length equal to or above this is rejected.
         */
        private final static int FILE_MAX_SIZE = 30 * 1024 * 1024;
        private boolean mCacheOnly;
        private String mDownloadUrl;
        private ArrayList<FileFetcher.FetchListener> mListeners;
        /**
         * Holds the body between the network copy and the cache put; it is deleted after the put
         * callback or on an exception.
         */
        private File mTmpFile = null;

        public FileDownloadTask(String downloadUrl) {
            mListeners = new ArrayList<FileFetcher.FetchListener>();
            mDownloadUrl = downloadUrl;
        }

        /**
         * The map entry is removed right away on the calling thread, so a fetch arriving after
         * this point starts a new task instead of joining one that has already reported.
         */
        private void notifyComplete(final String filePath, final boolean cached) {
            removeTask(mDownloadUrl);
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (FileFetcher.FetchListener listener : mListeners) {
                        listener.onComplete(mDownloadUrl, filePath, cached);
                    }
                    // Clearing is posted as another runnable, so a listener receives this task's
                    // result at most once.
                    removeAllListener();
                }
            });
        }

        private void notifyFailed(final InternalAdError error) {
            removeTask(mDownloadUrl);
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (FileFetcher.FetchListener listener : mListeners) {
                        listener.onFailed(mDownloadUrl, error);
                    }
                    removeAllListener();
                }
            });
        }

        /**
         * Ignores null and listeners already present, using equals, so registering twice still
         * yields one callback.
         */
        public void addListener(final FileFetcher.FetchListener listener) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !mListeners.contains(listener)) {
                        mListeners.add(listener);
                    }
                }
            });
        }

        public void removeAllListener() {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListeners != null) {
                        mListeners.clear();
                    }
                }
            });

        }

        public void removeListener(final FileFetcher.FetchListener listener) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && mListeners.contains(listener)) {
                        mListeners.remove(listener);
                    }
                }
            });
        }

        public void setCacheOnly(boolean cacheOnly) {
            mCacheOnly = cacheOnly;
        }

        /**
         * Steps run in this order: cache initialisation, URL check, cache lookup, cache-only
         * check, network. A cached file therefore wins even when cacheOnly is false.
         */
        public void start(Context context) {

            if (!CacheUtil.initializeDiskCache(context)) {
                notifyFailed(InternalAdError.LUR_INIT_ERROR);
                return;
            }

            if (TextUtils.isEmpty(mDownloadUrl)) {
                notifyFailed(InternalAdError.NETWORK_URL_ERROR);
                return;
            }

            Log.d(TAG, "start: mDownloadUrl = " + mDownloadUrl);

            if (CacheUtil.isContainsKey(mDownloadUrl)) {
                String filePath = CacheUtil.getFilePath(mDownloadUrl);
                // fromCache is true only on this path; a fresh download reports false.
                notifyComplete(filePath, true);
                return;
            }

            if (mCacheOnly) {
                notifyFailed(InternalAdError.UNKNOWN_ERROR.withMessage("Only cache error"));
                return;
            }

            Networking.get(mDownloadUrl, new Networking.HttpListener() {
                @Override
                public void onError(int errorType, InternalAdError error) {
                    notifyFailed(error);
                }

                @Override
                public void onResponse(int code, HashMap<String, String> headers, InputStream inputStream, String mime, int total) {

                    if (code != 200) {
                        notifyFailed(InternalAdError.NETWORK_OTHER_ERROR);
                        return;
                    }

                    // A reported total of -1 passes this check, since it is below the limit.
                    if (total >= FILE_MAX_SIZE) {
                        notifyFailed(InternalAdError.NETWORK_MAX_SIZE_ERROR);
                        return;
                    }

                    Log.d(TAG, "onResponse: to create tmp file");

                    FileOutputStream fileStream = null;
                    BufferedOutputStream outputStream = null;
                    File tmpDir = CacheUtil.getTmpDirectory();
                    // Requires free space of at least twice the reported length; for example, a 10
                    // MB body needs 20 MB free. When total is -1, the space check is skipped.
                    if (total != -1 && (tmpDir == null || FileUtil.diskFreeSize(tmpDir) < total * 2)) {
                        notifyFailed(InternalAdError.NETWORK_DISK_SPACE_ERROR);
                        return;
                    }
                    try {
                        // A plain file sitting at the temp path is deleted so that mkdirs can
                        // create the directory there.
                        if (!tmpDir.isDirectory()) {
                            tmpDir.delete();
                        }

                        if (!tmpDir.exists()) {
                            tmpDir.mkdirs();
                        }

                        // Each download gets its own uniquely named temp file.
                        mTmpFile = File.createTempFile("download", null, tmpDir);
                        fileStream = new FileOutputStream(mTmpFile);
                        outputStream = new BufferedOutputStream(fileStream);
                        StreamUtil.copyContent(inputStream, outputStream);
                        CacheUtil.putFile(mDownloadUrl, mTmpFile, new CacheUtil.DiskLruCachePutListener() {
                            @Override
                            public void onPut(String key, int result) {

                                // Only a result of 1 counts as success. The reported path comes
                                // from the cache rather than the temp file, which is deleted after
                                // either outcome.
                                if (result == 1) {
                                    String filePath = CacheUtil.getFilePath(key);
                                    Log.d(TAG, "onPut: succeed : key = " + key);
                                    notifyComplete(filePath, false);
                                } else
                                    notifyFailed(InternalAdError.LRU_PUT_ERROR);

                                mTmpFile.delete();
                            }
                        });
                    } catch (Throwable e) {
                        // Any throwable while writing or handing the file to the cache becomes
                        // NETWORK_OTHER_ERROR carrying the throwable's message.
                        String errorMsg = e.getMessage();
                        notifyFailed(InternalAdError.NETWORK_OTHER_ERROR.withMessage(errorMsg));
                        if (mTmpFile != null) {
                            mTmpFile.delete();
                        }
                    } finally {
                        // close stream
                        StreamUtil.closeStream(fileStream);
                        StreamUtil.closeStream(outputStream);
                    }
                }
            });
        }
    }
}
