/*
 * Derives one persistent device identifier and keeps the candidate values it is built from. Each
 * value is held in a volatile static field and mirrored to a private preferences file, so later
 * launches reload it instead of recomputing. Public getters return a cached field when it is
 * non-empty and otherwise call init, which lets one thread at a time run initDevice while
 * DEVICE_ID is still empty. initDevice reloads saved values and fills every empty source, then
 * setDeviceId picks the first available source by priority and stores the combined id. The
 * advertising id and the analytics instance id arrive through background callbacks, so they may
 * still be empty when the rest of the first initialization finishes.
 */
package com.dorrinex.analysis.appusage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorrinex.bi.MD5Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class DeviceId {

    /**
     * Cached source values and the final id. They are volatile so that the unsynchronized
     * emptiness checks in the getters and in init see values written by other threads, including
     * the advertising-id thread and the analytics callback.
     */
    private static volatile String DEVICE_ADID;
    private static volatile String DEVICE_ANDROIDID;
    private static volatile String DEVICE_COMPOUNDID;
    private static volatile String DEVICE_ID;
    private static volatile String DEVICE_MACID;
    private static volatile String DEVICE_SELFID;
    private static final String DEVICE_START = "Z";
    private static volatile String DEVICE_TELEPHONYID;
    private static volatile String DEVICE_USERPSEUDOID;
    /**
     * Suffix codes that buildDeviceID appends to record which source produced DEVICE_ID. The order
     * of the checks in setDeviceId, not these digits, sets the priority.
     */
    private static final String DEVICE_WAY_ADVERTISINGID = "0";
    private static final String DEVICE_WAY_ANDROID = "1";
    private static final String DEVICE_WAY_COMPOUND = "3";
    private static final String DEVICE_WAY_MAC = "4";
    private static final String DEVICE_WAY_SELF = "5";
    private static final String DEVICE_WAY_TELEPHONY = "2";
    /**
     * Advertising id value treated as absent: initDevice discards it when it is reloaded, and
     * setDeviceInfoAdvertisingId never stores it.
     */
    public static final String INVALIDATE_AD_ID = "00000000-0000-0000-0000-000000000000";
    private static final String KEY_DEVICE_ADID = "device_id_adId";
    private static final String KEY_DEVICE_ANDROIDID = "device_id_androidId";
    private static final String KEY_DEVICE_COMPOUNDID = "device_id_compoundId";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEVICE_MACID = "device_id_macId";
    private static final String KEY_DEVICE_SELFID = "device_id_selfId";
    private static final String KEY_DEVICE_TELEPHONYID = "device_id_telephonyId";
    private static final String KEY_DEVICE_USERPSEUDOID = "device_id_userPseudoId";
    /**
     * Name of the preferences file that holds every cached value under the KEY_ constants above.
     */
    private static final String TAB_NAME = "_lib_tools_devices";
    private static final String TAG = "DeviceIdLog";

    /**
     * Returns "" for an empty source. Otherwise the result is DEVICE_START, then MD5Util.MD5 of
     * the source, then the key prefixed by its own length, or "0" if the key is empty. Example:
     * key "1" becomes suffix "11", so an Android id source gives "Z" + hash + "11".
     */
    private static String buildDeviceID(String source, String sourceKey) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        if (TextUtils.isEmpty(sourceKey)) {
            sourceKey = "0";
        } else {
            sourceKey = sourceKey.length() + sourceKey;
        }
        return DEVICE_START + MD5Util.MD5(source) + sourceKey;
    }

    /**
     * Calls Context.checkSelfPermission through reflection, so a missing method or any other
     * exception makes the check report false instead of failing.
     */
    private static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        try {
            Class<?> clazz = Class.forName("android.content.Context");
            Method method = clazz.getMethod("checkSelfPermission", String.class);
            int grantResult = (Integer) method.invoke(context, permission);
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Reads the "advertising_id" secure setting and returns null when the setting is absent or the
     * lookup throws. Nothing else in this class calls it.
     */
    public static String getAmazonAdId(Context context) {
        String result = null;
        try {
            result = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Returns "" when UnityAppContext has no app context yet, without triggering initialization.
     */
    public static String getDeviceAdID() {
        UnityAppContext appContext = UnityAppContext.getAppContext();
        if (appContext == null) return "";
        return getDeviceAdID(appContext);
    }

    /**
     * If DEVICE_ID is already set, init does nothing. This can therefore return null or "" when
     * the advertising id was never obtained, and the other source getters behave the same way.
     */
    public static String getDeviceAdID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_ADID)) {
            return DEVICE_ADID;
        }
        init(context);
        return DEVICE_ADID;
    }

    public static String getDeviceAndroidID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_ANDROIDID)) {
            return DEVICE_ANDROIDID;
        }
        init(context);
        return DEVICE_ANDROIDID;
    }

    public static String getDeviceCompoundID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_COMPOUNDID)) {
            return DEVICE_COMPOUNDID;
        }
        init(context);
        return DEVICE_COMPOUNDID;
    }

    public static String getDeviceId() {
        UnityAppContext appContext = UnityAppContext.getAppContext();
        if (appContext == null) return "";
        return getDeviceId(appContext);
    }

    /**
     * Unlike the source getters, this returns init's result directly, which is DEVICE_ID.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(DEVICE_ID)) {
            return DEVICE_ID;
        }
        return init(context);
    }

    public static String getDeviceMacID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_MACID)) {
            return DEVICE_MACID;
        }
        init(context);
        return DEVICE_MACID;
    }

    public static String getDeviceSelfID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_SELFID)) {
            return DEVICE_SELFID;
        }
        init(context);
        return DEVICE_SELFID;
    }

    public static String getDeviceTelephonyID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_TELEPHONYID)) {
            return DEVICE_TELEPHONYID;
        }
        init(context);
        return DEVICE_TELEPHONYID;
    }

    /**
     * May return null on early calls, because setUserPseudoId stores the value only when the
     * asynchronous analytics task completes successfully.
     */
    public static String getUserPseudoId() {
        if (!TextUtils.isEmpty(DEVICE_USERPSEUDOID)) {
            return DEVICE_USERPSEUDOID;
        }
        UnityAppContext appContext = UnityAppContext.getAppContext();
        if (appContext == null) return "";
        init(appContext);
        return DEVICE_USERPSEUDOID;
    }

    /**
     * Double-checked locking. The outer check avoids taking the class lock once an id exists, and
     * the inner check stops a second waiting thread from repeating initDevice after the first one
     * has finished.
     */
    public static String init(Context context) {
        //DEVICE_ID 为空才初始化
        if (TextUtils.isEmpty(DEVICE_ID)) {
            synchronized (DeviceId.class) {
                //DEVICE_ID 为空才初始化
                if (TextUtils.isEmpty(DEVICE_ID)) {
                    initDevice(context);
                }
            }
        }
        return DEVICE_ID;
    }

    /**
     * Runs only under the class lock taken in init. It reads and writes every cached field.
     */
    private static void initDevice(Context context) {
        SharedPreferences localDeviceIdSp = context.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
        // Saved sources are reloaded only when a final id was saved too. A file that holds just
        // some sources leaves the fields as they are, and each empty source is then queried again.
        if (localDeviceIdSp.contains(KEY_DEVICE_ID)) {
            DEVICE_ID = localDeviceIdSp.getString(KEY_DEVICE_ID, null);
            DEVICE_ANDROIDID = localDeviceIdSp.getString(KEY_DEVICE_ANDROIDID, null);
            DEVICE_ADID = localDeviceIdSp.getString(KEY_DEVICE_ADID, null);
            DEVICE_TELEPHONYID = localDeviceIdSp.getString(KEY_DEVICE_TELEPHONYID, null);
            DEVICE_COMPOUNDID = localDeviceIdSp.getString(KEY_DEVICE_COMPOUNDID, null);
            DEVICE_MACID = localDeviceIdSp.getString(KEY_DEVICE_MACID, null);
            DEVICE_SELFID = localDeviceIdSp.getString(KEY_DEVICE_SELFID, null);
            DEVICE_USERPSEUDOID = localDeviceIdSp.getString(KEY_DEVICE_USERPSEUDOID, null);
        }

        // Drops a reloaded INVALIDATE_AD_ID and deletes it from the file, so the emptiness check
        // below fetches the advertising id again.
        if (TextUtils.equals(DEVICE_ADID, INVALIDATE_AD_ID)) {
            DEVICE_ADID = null;
            localDeviceIdSp.edit().remove(KEY_DEVICE_ADID).apply();
        }

        // Each source is queried only if it is still empty, so values reloaded from the file are
        // kept. The advertising id lookup starts a thread and returns at once, so setDeviceId
        // below usually finds it empty on a fresh install and falls through to the next source.
        if (TextUtils.isEmpty(DEVICE_ADID)) {
            setDeviceInfoAdvertisingId(context, localDeviceIdSp);
        }

        if (TextUtils.isEmpty(DEVICE_ANDROIDID)) {
            setDeviceInfoAndroid(context, localDeviceIdSp);
        }

        if (TextUtils.isEmpty(DEVICE_TELEPHONYID)) {
            setDeviceInfoTelephony(context, localDeviceIdSp);
        }

        if (TextUtils.isEmpty(DEVICE_COMPOUNDID)) {
            setDeviceInfoCompoundId(context, localDeviceIdSp);
        }

        if (TextUtils.isEmpty(DEVICE_MACID)) {
            setDeviceInfoMAC(context, localDeviceIdSp);
        }

        if (TextUtils.isEmpty(DEVICE_SELFID)) {
            setDeviceInfoSelf(context, localDeviceIdSp);
        }

        // Runs after all sources are filled so it can choose among them. With a reloaded id it is
        // skipped, and the id stays fixed even if the sources have changed.
        if (TextUtils.isEmpty(DEVICE_ID)) {
            setDeviceId(localDeviceIdSp);
        }

        // Independent of DEVICE_ID, and filled last and asynchronously.
        if (TextUtils.isEmpty(DEVICE_USERPSEUDOID)) {
            setUserPseudoId(context, localDeviceIdSp);
        }
    }

    /**
     * Picks the first non-empty source in the order advertising, Android, telephony, compound,
     * MAC, self, and skips the later checks once DEVICE_ID is set. Because the self id is never
     * empty, the last step yields an id when no earlier source exists. Example: with no
     * advertising id but an Android id present, the id ends in "11".
     */
    private static void setDeviceId(SharedPreferences localDeviceIdSp) {

        if (TextUtils.isEmpty(DEVICE_ID) && !TextUtils.isEmpty(DEVICE_ADID)) {
            DEVICE_ID = buildDeviceID(DEVICE_ADID, DEVICE_WAY_ADVERTISINGID);
        }

        if (TextUtils.isEmpty(DEVICE_ID) && !TextUtils.isEmpty(DEVICE_ANDROIDID)) {
            DEVICE_ID = buildDeviceID(DEVICE_ANDROIDID, DEVICE_WAY_ANDROID);
        }

        if (TextUtils.isEmpty(DEVICE_ID) && !TextUtils.isEmpty(DEVICE_TELEPHONYID)) {
            DEVICE_ID = buildDeviceID(DEVICE_TELEPHONYID, DEVICE_WAY_TELEPHONY);
        }

        if (TextUtils.isEmpty(DEVICE_ID) && !TextUtils.isEmpty(DEVICE_COMPOUNDID)) {
            DEVICE_ID = buildDeviceID(DEVICE_COMPOUNDID, DEVICE_WAY_COMPOUND);
        }

        if (TextUtils.isEmpty(DEVICE_ID) && !TextUtils.isEmpty(DEVICE_MACID)) {
            DEVICE_ID = buildDeviceID(DEVICE_MACID, DEVICE_WAY_MAC);
        }

        if (TextUtils.isEmpty(DEVICE_ID) && !TextUtils.isEmpty(DEVICE_SELFID)) {
            DEVICE_ID = buildDeviceID(DEVICE_SELFID, DEVICE_WAY_SELF);
        }

        // Persists the chosen id. Together with the contains check in initDevice, this decides
        // whether a later launch reloads everything or rebuilds it.
        localDeviceIdSp.edit().putString(KEY_DEVICE_ID, DEVICE_ID).apply();
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not be called on the main thread,
     * so the lookup runs on a new thread. DEVICE_ADID is written whenever that thread finishes,
     * and a failure leaves it empty.
     */
    private static void setDeviceInfoAdvertisingId(Context context, SharedPreferences localDeviceIdSp) {
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                String adId = null;
                if (info != null) adId = info.getId();
                if (!TextUtils.isEmpty(adId) && !TextUtils.equals(adId, INVALIDATE_AD_ID)) {
                    DEVICE_ADID = adId;
                    localDeviceIdSp.edit().putString(KEY_DEVICE_ADID, DEVICE_ADID).apply();
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    /**
     * Reads the "android_id" secure setting. A null or empty value, or an exception, leaves
     * DEVICE_ANDROIDID unchanged.
     */
    private static void setDeviceInfoAndroid(Context context, SharedPreferences localDeviceIdSp) {
        try {
            String androidId = null;
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (!TextUtils.isEmpty(androidId)) {
                DEVICE_ANDROIDID = androidId;
                localDeviceIdSp.edit().putString(KEY_DEVICE_ANDROIDID, DEVICE_ANDROIDID).apply();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Concatenates build properties, including Build.ID twice. Because SDK_INT alone adds digits,
     * the string is never empty, so this source is set unless an exception occurs.
     */
    private static void setDeviceInfoCompoundId(Context context, SharedPreferences localDeviceIdSp) {
        try {
            String compoundId;
            compoundId = Build.BRAND +
                    Build.BOARD +
                    Build.DEVICE +
                    Build.DISPLAY +
                    Build.MANUFACTURER +
                    Build.HARDWARE +
                    Build.MODEL +
                    Build.ID +
                    Build.PRODUCT +
                    Build.ID +
                    Build.VERSION.INCREMENTAL +
                    Build.VERSION.RELEASE +
                    Build.VERSION.SDK_INT +
                    Build.SERIAL +
                    Build.FINGERPRINT;
            if (!TextUtils.isEmpty(compoundId)) {
                DEVICE_COMPOUNDID = compoundId;
                localDeviceIdSp.edit().putString(KEY_DEVICE_COMPOUNDID, DEVICE_COMPOUNDID).apply();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the first line of the wlan0 address file, or of the eth0 file if the first cannot be
     * opened. An unreadable or empty result leaves DEVICE_MACID unset.
     */
    private static void setDeviceInfoMAC(Context context, SharedPreferences localDeviceIdSp) {
        String address = null;
        {
            FileReader fstream = null;
            try {
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException fileNotFoundException) {
                fstream = null;
            }
            if (fstream == null) {
                try {
                    fstream = new FileReader("/sys/class/net/eth0/address");
                } catch (FileNotFoundException fileNotFoundException) {
                    fstream = null;
                }
            }
            if (fstream != null) {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(fstream, 1024);
                    address = in.readLine();
                } catch (IOException ignored) {

                } finally {
                    try {
                        fstream.close();
                    } catch (IOException ignored) {
                    }
                    // in stays null if the BufferedReader was never created, hence the check
                    // before closing it.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(address)) {
            DEVICE_MACID = address;
            localDeviceIdSp.edit().putString(KEY_DEVICE_MACID, address).apply();
        }
    }

    /**
     * Fallback that needs no permission: the package name, then wall-clock millis, then the
     * nanosecond timer. The result is a per-install value rather than a device property, and it
     * stays stable only because it is persisted. Example: package "a.b" at millis 1000 and nano 5
     * gives "a.b10005".
     */
    private static void setDeviceInfoSelf(Context context, SharedPreferences localDeviceIdSp) {
        String packageName;
        if (context == null) {
            packageName = "";
        } else {
            packageName = context.getPackageName();
        }
        DEVICE_SELFID = packageName + System.currentTimeMillis() + System.nanoTime();
        localDeviceIdSp.edit().putString(KEY_DEVICE_SELFID, DEVICE_SELFID).apply();
    }

    /**
     * Returns early without READ_PHONE_STATE. Any exception from the TelephonyManager call,
     * including a security refusal, is swallowed and leaves the field unset.
     */
    private static void setDeviceInfoTelephony(Context context, SharedPreferences localDeviceIdSp) {
        try {
            String telephonyId = null;
            if (!checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                return;
            }
            telephonyId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (!TextUtils.isEmpty(telephonyId)) {
                DEVICE_TELEPHONYID = telephonyId;
                localDeviceIdSp.edit().putString(KEY_DEVICE_TELEPHONYID, DEVICE_TELEPHONYID).apply();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Registers a completion listener on the analytics instance-id task and returns at once. A
     * failed task stores nothing, so the initialization after the next restart tries again.
     */
    private static void setUserPseudoId(Context context, SharedPreferences localDeviceIdSp) {
        FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DEVICE_USERPSEUDOID = task.getResult();
                localDeviceIdSp.edit().putString(KEY_DEVICE_USERPSEUDOID, DEVICE_USERPSEUDOID).apply();
            }
        });
    }
}
