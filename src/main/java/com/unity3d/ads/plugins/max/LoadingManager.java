/*
 * Tracks at most one pending ad load per unit id, storing its listener and start time on the
 * elapsed-realtime clock. addRecord replaces any earlier pending load and fails its listener.
 * inLoading treats a record as active for about a minute. removeRecord deletes a record only when
 * the finishing listener is still the current one, so a superseded load cannot clear a newer one.
 * All three are synchronized on the instance.
 */
package com.unity3d.ads.plugins.max;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAdListener;
import com.unity3d.ads.plugins.utils.L;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

class LoadingManager {

    private static final String TAG = "LoadingManager";
    /**
     * The start time comes from SystemClock.elapsedRealtime, which wall-clock changes do not
     * affect.
     */
    private static final class LoadingRecord {
        public final MaxAdListener lastLoadCallback;
        public final long lastLoadTime;
        public LoadingRecord(MaxAdListener callback) {
            lastLoadCallback = callback;
            lastLoadTime = SystemClock.elapsedRealtime();
        }
    }
    private final Map<String, LoadingRecord> mLoadingRecordMap = new ConcurrentHashMap<>();

    /**
     * Builds a string such as "MyListener@1b6d3586" from the simple class name and the identity
     * hash, or returns null for null input.
     */
    private static String shortObjectInfo(@Nullable Object object) {
        return object == null ? null : (object.getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(object)));
    }

    synchronized void addRecord(@Nullable String unitId, @NonNull MaxAdListener callback) {
        LoadingRecord oldRecord = mLoadingRecordMap.put(unitId, new LoadingRecord(callback));
        L.i(String.format("【%s】addRecord => unitId=%s, old_callback=%s, new_callback=%s",
                TAG, unitId, shortObjectInfo(oldRecord == null ? null : oldRecord.lastLoadCallback), shortObjectInfo(callback)));
        if(oldRecord != null) {
            // The replaced listener receives onAdLoadFailed with code -1 while this instance's
            // lock is still held.
            oldRecord.lastLoadCallback.onAdLoadFailed(unitId, new MaxErrorImpl(-1, "loading timeout"));
        }
    }

    synchronized boolean inLoading(@Nullable String unitId) {
        LoadingRecord record = mLoadingRecordMap.get(unitId);
        // Elapsed milliseconds are truncated to whole seconds before the check. So 60,999 ms gives
        // 60 and still counts as loading, while 61,000 ms gives 61 and does not.
        return record != null && TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - record.lastLoadTime) <= 60;
    }

    synchronized void removeRecord(@Nullable String unitId, @NonNull MaxAdListener candidate) {
        LoadingRecord record = mLoadingRecordMap.get(unitId);
        // Compares by reference identity, not equals, so only the exact listener registered last
        // can remove the record.
        boolean removed = record != null && record.lastLoadCallback == candidate;
        if(removed)
            mLoadingRecordMap.remove(unitId);
        L.i(String.format("【%s】removeRecord => unitId=%s, removed=%s, current_callback=%s, remove_callback=%s, ",
                TAG, unitId, removed, shortObjectInfo(record == null ? null : record.lastLoadCallback), shortObjectInfo(candidate)));
    }
}
