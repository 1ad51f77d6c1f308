/*
 * Sends the "universal_alive" analytics event at most once per local calendar day while the
 * process runs. init marks the class ready and runs the first check. startSendNewAliveEvent
 * compares the current time with the last send stored in PreferenceDataStore, then either sends
 * now or schedules a main-looper message for just after the next local midnight. A clock-change
 * broadcast, once registered, reruns the same check, and every alive check is ignored until init
 * has run.
 */
package com.dorrinex.analysis.appusage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorrinex.analytics.core.AnalyticsService;
import com.framework.services.NetUtil;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Reporter {

    private static final int MSG_UPDATE_ALIVE_EVENT = 1001;
    private static final String SELF_ALIVE_REPORT = "universal_alive";
    private static final String TAG = "AppUseInfoLog";

    private static boolean sInitialized;
    private static boolean sRegistered;

    /**
     * Runs on the main looper, so the delayed recheck executes on the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_ALIVE_EVENT) {
                startSendNewAliveEvent(UnityAppContext.getAppContext());
            }
        }
    };

    /**
     * A manual clock change can move the next midnight closer or further away, so the wait is
     * recomputed from the new time.
     */
    private static final BroadcastReceiver sTimeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            startSendNewAliveEvent(context.getApplicationContext());
        }
    };

    /**
     * Returns -1 to mean "send now". That covers a clock set back, a day or more since the last
     * send, or a different local calendar day. Otherwise it waits until the local midnight after
     * lastSend. Example in UTC: lastSend=90,000,000 and now=100,000,000 give newDay=172,800,000 and
     * a wait of 72,800,000.
     */
    private static long getNextWaitTime(long now, long lastSend) {
        long dayLength = TimeUnit.DAYS.toMillis(1);
        if (lastSend > now || now - lastSend >= dayLength) {
            return -1;
        }
        if (!isSameDay(now, lastSend)) {
            return -1;
        }
        Calendar newDay = Calendar.getInstance();
        newDay.setTimeInMillis(lastSend);
        newDay.set(Calendar.HOUR_OF_DAY, 0);
        newDay.set(Calendar.MINUTE, 0);
        newDay.set(Calendar.SECOND, 0);
        newDay.set(Calendar.MILLISECOND, 0);
        newDay.add(Calendar.DAY_OF_YEAR, 1);
        return newDay.getTimeInMillis() - now;
    }

    static void init(Application app) {
        if (sInitialized) {
            Log.d(TAG, "Initialized");
            return;
        }
        sInitialized = true;
        Log.d(TAG, "Init");
        startSendNewAliveEvent(app);
    }

    /**
     * Compares year and day-of-year in the default time zone, so two instants on the same UTC date
     * can still fall on different local days.
     */
    public static boolean isSameDay(long date1, long date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The flag prevents a second registration of the same receiver.
     */
    static void startObserveTimeChanged(Application app) {
        if (sRegistered) {
            return;
        }
        sRegistered = true;
        app.registerReceiver(sTimeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
    }

    /**
     * Synchronized because the handler, the receiver and init can all call it.
     */
    private static synchronized void startSendNewAliveEvent(Context context) {
        if (!sInitialized) {
            Log.e(TAG, "Not Init");
            return;
        }
        Log.d(TAG, "Start Send New Alive Event");
        long now = System.currentTimeMillis();
        long lastSend = PreferenceDataStore.getLastSendActiveTime();
        long waitTime = getNextWaitTime(now, lastSend);
        Log.d(TAG, String.format("Wait Time -> %d", waitTime));
        if (waitTime < 0) {
            // The send time is saved before the event goes out, so a failed send still counts for
            // that day and is not retried until the next day.
            PreferenceDataStore.saveSendActiveTime(now);
            try {
                Bundle params = new Bundle();
                params.putString("lib_net_status", NetUtil.getNetTypeName(context));
                params.putLong("lib_event_timestamp", System.currentTimeMillis());
                params.putString("lib_event_id", UUID.randomUUID().toString());
                AnalyticsService.Default.sendEvent(SELF_ALIVE_REPORT, params);
                Log.d(TAG, String.format("Send Event -> %s", SELF_ALIVE_REPORT));
            } catch (Exception e) {
                Log.e(TAG, String.format("Send Event Error -> %s %s", SELF_ALIVE_REPORT, e));
            }
            // With now saved as lastSend, the recursive call gets a positive wait until the next
            // midnight and schedules it, so the recursion stops after one level.
            startSendNewAliveEvent(context);
        } else {
            // Removing pending messages keeps at most one scheduled recheck. The extra 3000 ms
            // places it after midnight, so isSameDay reports a new day.
            sHandler.removeMessages(MSG_UPDATE_ALIVE_EVENT);
            sHandler.sendEmptyMessageDelayed(MSG_UPDATE_ALIVE_EVENT, waitTime + 3000);
        }
    }

    static void stopObserveTimeChanged(Application app) {
        // Unregistering a receiver that is not registered throws, hence this flag check.
        if (!sRegistered) {
            return;
        }
        sRegistered = false;
        app.unregisterReceiver(sTimeChangeReceiver);
    }
}
