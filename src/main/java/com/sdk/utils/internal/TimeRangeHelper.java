/*
 * Tests the current time against a millisecond window between start and end, both exclusive, that
 * is fixed at construction. The current time comes either from System.currentTimeMillis or from a
 * value shifted by the device's zone and DST offsets. A window whose start is not before its end
 * always fails.
 */
package com.sdk.utils.internal;

import com.sdk.utils.Logger;

import java.util.Calendar;

/**
 * 用以判断当前时间是否处于某一时间段的工具类
 *
 */

public class TimeRangeHelper {
    private long mStart;
    private long mEnd;
    private boolean isUTC;

    public static final String DATA_FORMAT = "yyyyMMddHHmm";
    public static final String DATA_FORMAT14 = "yyyyMMddHHmmss";

    public TimeRangeHelper(long start, long end, boolean isUTC) {
        mStart = start;
        mEnd = end;
        this.isUTC = isUTC;
    }

    private long getCurrentTime() {
        if (!isUTC) { //判断是否为UTC时间
            return System.currentTimeMillis();
        }

        // 世界标准时间
        Calendar ret = Calendar.getInstance();
        // Moves the local time back by the zone offset plus the DST offset. At UTC+8 with no DST,
        // the result is 28,800,000 ms earlier than currentTimeMillis.
        ret.add(Calendar.MILLISECOND, -(ret.get(Calendar.ZONE_OFFSET) + ret.get(Calendar.DST_OFFSET)));
        return ret.getTime().getTime();
    }

    /**
     * 判断当前时间是否早于结束时间
     */
    public boolean checkEndTime() {
        if (mStart >= mEnd) {
            return false;
        }
        return getCurrentTime() < mEnd;
    }

    /**
     * 判断当前时间是否在时间节点内
     */
    public boolean isAvailable() {
        if (mStart >= mEnd) {
            return false;
        }

        long now = getCurrentTime();
        Logger.d("TimeHelper", "after:st:" + mStart + ";et:" + mEnd + ";now:" + now);
        // Both bounds are exclusive: a time equal to mStart or mEnd is not available.
        return now > mStart && now < mEnd;
    }

}
