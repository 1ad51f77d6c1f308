/*
 * Writes text to files off the main thread and builds share-file paths in the app cache directory.
 * writeAllContentToFileByPathAsync creates the file synchronously on the caller's thread, then
 * queues the write on a single background thread. Writes therefore run one at a time in submission
 * order, and results return on the main thread through WriteFileCallback.
 */
package com.unity3d.ads.plugins.debugger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheFileUtils {

    private static final Handler MainHandler;
    private static final ExecutorService CacheFileExecutor;

    static {
        MainHandler = new Handler(Looper.getMainLooper());
        // A single thread means two writes to the same share file cannot interleave.
        CacheFileExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * After a queued write, either method is called on the main looper; a failure in createFile
     * calls onError directly on the caller's thread.
     */
    interface WriteFileCallback {
        void onFinish(File path);

        void onError();
    }

    @Nullable
    private static File createFile(String path) {
        // Returns an existing file as is, or a newly created one. Returns null if createNewFile
        // returns false or throws, for example when the parent directory is missing.
        try {
            File file = new File(path);
            if (!file.exists()) {
                if (file.createNewFile()) return file;
            } else {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void writeAllContentToFileByPathAsync(String path, @NonNull String content, WriteFileCallback callback) {
        File file = createFile(path);
        if (file != null) {
            replaceAllContentAsync(file, content, callback);
        } else {
            callback.onError();
        }
    }

    private static void replaceAllContentAsync(File file, String content, WriteFileCallback callback) {
        CacheFileExecutor.execute(() -> {
            try {
                // FileWriter without append truncates the file, so the content replaces whatever
                // was there before.
                FileWriter fileWriter = new FileWriter(file);
                BufferedWriter writer = new BufferedWriter(fileWriter);
                try {
                    writer.write(content);
                    writer.flush();
                } finally {
                    writer.close();
                }
                // 回调
                MainHandler.post(() -> {
                    callback.onFinish(file);
                });
            } catch (Exception e) {
                e.printStackTrace();
                MainHandler.post(callback::onError);
            }
        });
    }

    public static boolean cacheFileExists(String path) {
        // A null or empty path counts as absent.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static String getCacheJsonFilePathByType(Context context, int type) {
        String cachePath = context.getCacheDir().getPath();
        // Any type other than 1 or 2, including 0, maps to the monitor file name.
        switch (type) {
            case 1:
                return cachePath + File.separator + "default_controller_share.txt";
            case 2:
                return cachePath + File.separator + "cached_controller_share.txt";
            default:
                return cachePath + File.separator + "monitor_controller_share.txt";
        }
    }
}
