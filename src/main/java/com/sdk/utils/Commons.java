/*
 * Static helpers for an ad SDK: cached device and carrier facts (battery, MCC/MNC, operator name,
 * RAM/ROM, CPU, ABIs, GPS location, locale), ad time-window checks read from a JSON extension
 * string, DES encryption with a hex-text key, and activity launching for apps, store links,
 * deeplinks and browser URLs. Most device values are cached in static fields after the first
 * non-empty read, and an empty cache is simply read again on the next call, so no call order is
 * required. Latitude, longitude and address share one cache, which initLocation fills. Every
 * launch goes through startActivityChecked into startActivity. When the lock screen is up and
 * delayed landing pages are on, startActivity queues the intent as a PendingIntent and registers a
 * receiver that sends the queue on the next unlock.
 */
package com.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.api.AdSdk;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.imp.internal.loader.MarketConfig;
import com.sdk.utils.internal.PackageManagerWrapper;
import com.sdk.utils.internal.PicksTransparentActivity;
import com.sdk.utils.internal.TimeRangeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

public final class Commons {

    public static final String CHROME_PACKAGE = "com.android.chrome";
    public static final String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";
    /**
     * Holds whatever setBatteryPercent last stored; it stays 0 until then, because nothing here
     * reads the battery itself.
     */
    private static int PERCENT;
    /**
     * MNC, MCC and SPN are lazy caches: null or empty makes the matching getter query telephony
     * again.
     */
    private static String MNC;
    private static String MCC;
    private static String SPN;
    private static final String PKG_NAME_SYSTEMPROPERTIES = "android.os.SystemProperties";
    /**
     * Intents waiting for the device to be unlocked; every access synchronizes on this list so
     * adding and draining cannot interleave.
     */
    private static ArrayList<PendingIntent> pendingIntents = new ArrayList<>();
    /**
     * Gives each queued PendingIntent its own request code, so PendingIntent.getActivity does not
     * hand back an earlier matching one; the first code used is 666667.
     */
    private static AtomicInteger requestCode = new AtomicInteger(666666);

    /**
     * Non-null exactly while the receiver is registered; only the synchronized register/unregister
     * methods change it.
     */
    private static ScreenReceiver screenReceiver = null; //unlock keyguard listener

    /**
     * RAM, ROM and ABI caches; an empty string means not computed yet, so a failed read is retried
     * on the next call.
     */
    private static String TOTAL_RAM = "";
    private static String TOTAL_ROM = "";
    private static String ABIs = "";

    private static String CPU_NAME = "";
    /**
     * 0 means not counted; a count that comes out as 0 is not cached and is retried.
     */
    private static int CPU_NUM = 0;

    public static int getBattery() {
        return PERCENT;
    }

    public static void setBatteryPercent(int percent) {
        PERCENT = percent;
    }

    /**
     * Any exception, such as a missing phone-state permission, yields "" instead of propagating.
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The SIM operator string is split into a three-digit MCC and the next two characters as MNC,
     * e.g. "310260" gives MCC "310" and MNC "26". A string shorter than 3 leaves both caches
     * unchanged, and an exception clears both to "".
     */
    public static void initMccMnc(Context context) {
        if (context == null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String networkOperator = tm.getSimOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                if (networkOperator.length() >= 3) {
                    MCC = networkOperator.substring(0, 3);
                }

                if (networkOperator.length() >= 5) {
                    MNC = networkOperator.substring(3, 5);
                }
            }
        } catch (Exception e) {
            MCC = "";
            MNC = "";
        }
    }

    /**
     * While MCC is empty, each call queries telephony again, so without a SIM this repeats every
     * time, and the result can be null if it was never set.
     */
    public static String getMCC(Context context) {
        if (TextUtils.isEmpty(MCC)) {
            initMccMnc(context);
        }
        return MCC;
    }

    /**
     * Same lazy rule as getMCC, sharing the same initMccMnc pass.
     */
    public static String getMNC(Context context) {
        if (TextUtils.isEmpty(MNC)) {
            initMccMnc(context);
        }

        return MNC;
    }

    /**
     * SPN is set to "" before the lookup so a failure still leaves a non-null value, which the
     * empty check later retries. The cache keeps the raw name, and encode returns a URL-encoded
     * copy, e.g. "T Mobile" becomes "T+Mobile".
     */
    public static String getSPN(Context context, boolean encode) {
        if (TextUtils.isEmpty(SPN)) {
            SPN = "";
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    SPN = tm.getSimOperatorName();
                } catch (Exception e) {
                }
            }
        }
        if (encode && !TextUtils.isEmpty(SPN)) {
            try {
                return URLEncoder.encode(SPN, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return SPN;
    }

    /**
     * Null, empty and whitespace-only strings are rejected, but the digit test runs on the
     * untrimmed string, so " 12" is false.
     */
    public static boolean isDigitsOnly(String str) {
        if (null == str || "".equals(str.trim())) {
            return false;
        } else {
            return TextUtils.isDigitsOnly(str);
        }
    }

    /**
     * Returns onlyStCheck when the extension is empty, st or et is missing, or st is after et; any
     * parse error returns false. localtime 2 makes TimeRangeHelper use local time; the default is
     * 1.
     */
    public static boolean checkAdAttributeStEt(String extensionJson, boolean onlyStCheck, boolean onlyEtCheck) {
        if (!TextUtils.isEmpty(extensionJson)) {
            try {
                JSONObject jsonObject = new JSONObject(extensionJson);
                String st = jsonObject.optString("st", "");
                String et = jsonObject.optString("et", "");
                Logger.d("TimeHelper", "before:st:" + st + ";et:" + et);
                int localtime = jsonObject.optInt("localtime", 1);
                if (!TextUtils.isEmpty(st) && !TextUtils.isEmpty(et)) {
                    long stTimestamp;
                    long etTimestamp;
                    // A seconds value such as "1700000000" has length 10 and so takes the numeric
                    // branch, becoming 1700000000000 ms. Longer strings starting with "20" are
                    // parsed as dates, with the 14-character format chosen only when st has
                    // exactly 14 characters, and et is parsed with st's format.
                    if (st.length() > 10 && st.startsWith("20")) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(st.length() == 14 ? TimeRangeHelper.DATA_FORMAT14 : TimeRangeHelper.DATA_FORMAT);
                        stTimestamp = dateFormat.parse(st).getTime();
                        etTimestamp = dateFormat.parse(et).getTime();
                    } else {
                        stTimestamp = 1000 * Long.parseLong(st);
                        etTimestamp = 1000 * Long.parseLong(et);
                    }
                    // When st is later than et, control falls out of the try and the method
                    // returns onlyStCheck.
                    if (stTimestamp <= etTimestamp) {
                        TimeRangeHelper timeRangeHelper = new TimeRangeHelper(stTimestamp, etTimestamp, localtime == 2);
                        // onlyEtCheck asks only whether the end time has passed; otherwise the
                        // whole window is checked.
                        if (onlyEtCheck) {
                            return timeRangeHelper.checkEndTime();
                        }
                        return timeRangeHelper.isAvailable();
                    }

                }
            } catch (Exception e) {
                Logger.e("extension parse", e.toString());
                return false;
            }
        }

        return onlyStCheck;
    }


    /**
     * Returns false only when the extension parses and both st and et are non-empty; empty or
     * unparsable input counts as null.
     */
    public static boolean checkStEtIsNull(String extensionJson) {
        if (TextUtils.isEmpty(extensionJson)) {
            return true;
        }

        try {
            JSONObject jsonObject = new JSONObject(extensionJson);
            String st = jsonObject.optString("st", "");
            String et = jsonObject.optString("et", "");

            if (TextUtils.isEmpty(st) || TextUtils.isEmpty(et)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.e("extension parse", e.toString());
        }

        return true;
    }

    /**
     * The key bytes are turned into a String and read as hex text, not decoded as base64; the data
     * is then run through DES/ECB/PKCS5Padding. A wrong key or bad padding throws to the caller.
     */
    public static byte[] decrypt(byte[] base64Key, byte[] data) throws Exception {
        Key k = keyGenerator(new String(base64Key));
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    /**
     * Mirror of decrypt. PKCS5 padding always adds 1 to 8 bytes, so 10 input bytes give 16 bytes
     * of output and 16 give 24.
     */
    public static byte[] encrypt(byte[] base64Key, byte[] data) throws Exception {
        Key k = keyGenerator(new String(base64Key));
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    /**
     * DESKeySpec uses the first 8 bytes and throws when fewer exist, i.e. when the hex text has
     * under 16 characters.
     */
    private static Key keyGenerator(String key) throws Exception {

        byte[] input = Commons.hexString2Bytes(key);
        DESKeySpec desKey = new DESKeySpec(input);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKey);
        return securekey;
    }

    /**
     * Each pair of characters becomes one byte, high nibble first, e.g. "1aF0" gives {0x1a, (byte)
     * 0xF0}. A trailing odd character is dropped because the length is halved with integer
     * division.
     */
    public static byte[] hexString2Bytes(String hexStr) {
        byte[] bts = new byte[hexStr.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = (byte) (0xff & (parse(hexStr.charAt(2 * i)) << 4 | parse(hexStr.charAt(2 * i + 1))));
        }

        return bts;
    }

    /**
     * Maps 'a'-'f', 'A'-'F' and '0'-'9' to 0-15. Other characters are not rejected; they produce
     * some masked 4-bit value instead.
     */
    private static int parse(char c) {
        if (c >= 'a')
            return (c - 'a' + 10) & 0x0f;
        if (c >= 'A')
            return (c - 'A' + 10) & 0x0f;

        return (c - '0') & 0x0f;
    }

    /**
     * Null, empty and "0" all count as no tab.
     */
    public static boolean tabIdValid(String tabId) {
        return !TextUtils.isEmpty(tabId) && !"0".equals(tabId);
    }

    /**
     * Null, blank or non-numeric input is logged and gives 0, so a result of 0 cannot tell "0"
     * from a failure.
     */
    public static int s2i(String intStr) {
        int ret = 0;
        try {
            ret = Integer.valueOf(intStr);
        } catch (Exception e) {
            Log.e("stacktrace_tag", "loader stackerror:", e);
        }
        return ret;
    }

    /**
     * Get image type
     * eg: *.jpg, return "jpg"
     */
    public static String getImageType(String src) {
        if (src != null) {
            // Splitting on a literal dot and taking the last piece gives "png" for "a.b.png" and
            // the whole string when there is no dot. "" or a string of only dots ends up as "",
            // while null input returns null.
            String[] slit = src.split("\\.");
            int len = slit.length;
            if (len > 0) {
                return slit[len - 1];
            } else {
                return "";
            }
        }
        return null;
    }

    /**
     * Long counterpart of s2i: any parse failure is logged and gives 0.
     */
    public static long s2l(String longStr) {
        long ret = 0;
        try {
            ret = Long.valueOf(longStr);
        } catch (Exception e) {
            Log.e("stacktrace_tag", "loader stackerror:", e);
        }
        return ret;
    }

    /**
     * Null or empty input returns null, not "". Each byte is masked to 0-255 and written as two
     * lowercase digits, zero-padded, e.g. {0x0a, (byte) 0xff} gives "0aff".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        if (b == null || b.length <= 0)
            return null;
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * The launch intent is looked up with the SDK-wide context's package manager, but started
     * through aContext. A package with no launcher entry does nothing.
     */
    public static void openApp(Context aContext, String packageName) {
        Intent intent = null;
        PackageManager pm = AdSdk.getContext().getPackageManager();
        try {
            intent = pm.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            Log.e("stacktrace_tag", "stackerror:", e);
            intent = null;
        }
        if (intent != null) {
            startActivityChecked(aContext, intent);
        }

    }

    /**
     * On unlock, each queued PendingIntent is sent once and a failing send is skipped. The queue
     * is then cleared, and the receiver unregisters itself through the context it was delivered
     * with.
     */
    private static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                // Holding the same lock as addPendingIntent keeps an intent queued during the
                // sends from being wiped by the clear that follows.
                synchronized (pendingIntents) {
                    try {
                        for (PendingIntent item : pendingIntents) {
                            if (item != null) {
                                try {
                                    item.send();
                                } catch (Exception e) {
                                }
                            }
                        }
                        pendingIntents.clear();
                        unregisterScreenReceiver(context);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Only the first call while unregistered creates and registers a receiver; later calls are
     * no-ops until unregisterScreenReceiver clears the field.
     */
    private static synchronized void registerScreenReceiver(Context context) {
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(screenReceiver, intentFilter);
        }
    }

    /**
     * Clearing the field lets the next queued intent register a fresh receiver.
     */
    private static synchronized void unregisterScreenReceiver(Context context) {
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    public static void openGooglePlayByUrl(String url, Context context, Ad ad) {
        if (!TextUtils.isEmpty(url)) {
            //set the source of google play
            if (ad == null || url.contains("referrer=")) {
            } else {
                url = url + "&referrer=utm_source%3Dads";
            }

            startActivityChecked(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * A null intent is ignored. Exceptions from Context.startActivity propagate to the caller, and
     * startActivity turns them into false.
     */
    public static void startContextActivity(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start one. A return of
     * true means the intent was started or queued for unlock, not that it was shown; any Throwable
     * gives false.
     */
    public static boolean startActivity(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // While the lock screen is showing and the SDK asks for delayed landing pages, the
            // intent is queued and a transparent activity is started through the SDK context
            // instead.
            if (km != null && km.inKeyguardRestrictedInputMode() && AdSdk.getDelayOpenLandingPage()) {   //is locked
                addPendingIntent(context, intent);
                PicksTransparentActivity.startActivity(AdSdk.getContext());
                return true;
            }
            startContextActivity(context, intent);
            return true;
        } catch (Throwable e) {
                return false;
        }
    }

    /**
     * Null intents return false before any flags or keyguard checks happen.
     */
    public static boolean startActivityChecked(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Lcom/sdk/utils/Commons;->startActivity(Landroid/content/Context;Landroid/content/Intent;)Z");
        if (intent == null) {
            return false;
        }
        return startActivity(context, intent);
    }

    /**
     * With no deeplink this returns true even when the package has no launch intent and nothing
     * opens.
     */
    public static boolean openAppByDeeplink(Context mContext, String pkName, String deeplink) {
        if (TextUtils.isEmpty(deeplink)) {
            //deeplink is empty, try to open the application with packageName
            openApp(mContext, pkName);
            return true;
        }

        return startActivityChecked(mContext, new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)));
    }

    /**
     * The label is read through labelRes. A non-localized label has labelRes 0, which makes
     * getString throw, so the result is "".
     */
    public static String getAppName(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = pinfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the name from PackageInfo for this context's own package, or "" if the lookup
     * throws.
     */
    public static String getPackageName(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the int versionCode field; any failure is logged and gives 0.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionCode;
        } catch (Exception e) {
            Log.e("stacktrace_tag", "stackerror:", e);
            return 0;
        }
    }

    /**
     * Bytes become GiB with one decimal, e.g. 3221225472 gives "3.0". String.format with no locale
     * uses the default locale, so some locales print "3,0".
     */
    private static String byteToGB(long memory) {
        return String.format("%.1f", (float) memory / (1024 * 1024 * 1024));
    }

    /**
     * Free space on the data partition is block size times available blocks. It is read fresh on
     * each call.
     */
    public static String getAvailROM() {
        try {
            String path = Environment.getDataDirectory().getPath();
            StatFs sf = new StatFs(path);
            long blockSize = sf.getBlockSizeLong();
            long availCount = sf.getAvailableBlocksLong();
            return byteToGB(blockSize * availCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Total size of the data partition is cached after the first success; a failure leaves "" so
     * it is read again next time.
     */
    public static String getTotalROM() {
        if (TextUtils.isEmpty(TOTAL_ROM)) {
            try {
                String path = Environment.getDataDirectory().getPath();
                StatFs sf = new StatFs(path);
                long blockSize = sf.getBlockSizeLong();
                long totalBlocks = sf.getBlockCountLong();
                TOTAL_ROM = byteToGB(blockSize * totalBlocks);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return TOTAL_ROM;
    }

    /**
     * Current free memory from ActivityManager; it is not cached because it changes.
     */
    public static String getAvailRAM(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return byteToGB(mi.availMem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Total memory is fixed, so it is cached once a read succeeds.
     */
    public static String getTotalRAM(Context context) {
        if (TextUtils.isEmpty(TOTAL_RAM)) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                TOTAL_RAM = byteToGB(mi.totalMem);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return TOTAL_RAM;
    }

    /**
     * Linear scan that returns on the first match; a null array throws.
     */
    public static boolean containIntKey(int[] intArray, int key) {
        for (int i = 0, size = intArray.length; i < size; i++) {
            if (intArray[i] == key) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGooglePlayUrl(String clickUrl) {
        if (TextUtils.isEmpty(clickUrl))
            return false;
        return clickUrl.startsWith("https://play.google.com") || clickUrl.startsWith("http://play.google.com") || clickUrl.startsWith("market:");
    }

    /**
     * The wrapper's installed-package list, system apps included, is preferred. Only when that
     * list is null or empty does it fall back to getPackageInfo, which throws for a missing
     * package.
     */
    public static boolean isHasPackage(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        List<String> pkgNameList = PackageManagerWrapper.getInstance().getPkgNameList(true);
        if (pkgNameList != null && pkgNameList.size() > 0) {
            return pkgNameList.contains(packageName);
        }

        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Like isHasPackage, but containSysApp goes to the wrapper list; the getPackageInfo fallback
     * ignores the flag.
     */
    public static boolean isHasPackageContainSysApp(Context context, String packageName, boolean containSysApp) {
        if (context == null || packageName == null) {
            return false;
        }
        List<String> pkgNameList = PackageManagerWrapper.getInstance().getPkgNameList(containSysApp);
        if (pkgNameList != null && pkgNameList.size() > 0) {
            return pkgNameList.contains(packageName);
        }

        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * The intent is pinned to pkgName only when that package is installed. It returns true once an
     * activity resolves, even if the launch then fails.
     */
    public static boolean openUriByBrowser(Context context, String clickUrl, String pkgName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        if (!TextUtils.isEmpty(pkgName) && isHasPackageContainSysApp(context, pkgName, true)) {
            intent.setPackage(pkgName);
        }
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (queryIntentActivities != null && queryIntentActivities.size() > 0) {
            startActivityChecked(context, intent);
            return true;
        }

        return false;
    }

    /**
     * With several handlers, Chrome is chosen if present; otherwise a system app, otherwise the
     * first resolved entry. A single handler is started unpinned, and none gives false.
     */
    public static boolean openUriByChooseBrowser(Context context, String clickUrl) {
        if (TextUtils.isEmpty(clickUrl)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (queryIntentActivities != null && queryIntentActivities.size() > 1) {

            String defaultPkgName = null;
            String systemPkgName = null;
            for (ResolveInfo item : queryIntentActivities) {
                // Finding Chrome ends the loop at once, so a system app found earlier in the list
                // is not used.
                if (CHROME_PACKAGE.equals(item.activityInfo.packageName)) {
                    defaultPkgName = item.activityInfo.packageName;
                    break;
                }
                // Each system app overwrites the last one, so the last system app in list order
                // wins.
                if (isSystemApp(item.activityInfo.applicationInfo)) {
                    systemPkgName = item.activityInfo.packageName;
                }
            }
            if (TextUtils.isEmpty(defaultPkgName)) {
                if (TextUtils.isEmpty(systemPkgName)) {
                    defaultPkgName = queryIntentActivities.get(0).activityInfo.packageName;
                } else {
                    defaultPkgName = systemPkgName;
                }
            }
            intent.setPackage(defaultPkgName);
            startActivityChecked(context, intent);
            return true;
        } else if (queryIntentActivities != null && queryIntentActivities.size() == 1) {
            startActivityChecked(context, intent);
            return true;
        }
        return false;
    }

    /**
     * Any value of the property, even an empty one, counts as true; only the fallback "UNKNOWN"
     * means false.
     */
    public static boolean isMiui() {
        return !getSystemVariable("ro.miui.ui.version.name", "UNKNOWN").equals("UNKNOWN");
    }

    /**
     * Calls the hidden SystemProperties.get(String) by reflection; any reflection or invoke
     * failure gives "".
     */
    private static String getSystemProperties(String key) {
        try {
            Class<?> cls = Class.forName(PKG_NAME_SYSTEMPROPERTIES);
            Method method = cls.getMethod("get", String.class);
            return (String)method.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Two-argument get, so an unset key yields defaultValue; any reflection failure also gives
     * defaultValue.
     */
    private static String getSystemVariable(String key, String defaultValue) {
        try {
            Class<?> cls = Class.forName(PKG_NAME_SYSTEMPROPERTIES);
            Method method = cls.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Asks PackageManager whether this package holds the permission; an exception counts as not
     * granted.
     */
    public static boolean checkPermissions(Context context, String permission) {
        try {
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * An empty or failed property read falls back to Build.MODEL, and defaultValue is used only
     * when that is empty too.
     */
    public static String getSystemPropertyOrModel(String property, String defaultValue) {
        String result = getSystemProperties(property);
        if (TextUtils.isEmpty(result)) {
            result = Build.MODEL;
        }
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return defaultValue;
    }

    /**
     * True for preinstalled apps and for system apps that were later updated.
     */
    public static boolean isSystemApp(ApplicationInfo info) {
        return ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    /**
     * Joins the ABIs with a comma after each one, e.g. "arm64-v8a,armeabi-v7a,". An empty ABI list
     * gives "", which is rebuilt on every call.
     */
    public static String getABIs(){
        if(TextUtils.isEmpty(ABIs)){
            String[] SUPPORTED_32_BIT_ABIS = Build.SUPPORTED_ABIS;
            StringBuilder stringBuilder = new StringBuilder();
            for(String abi: SUPPORTED_32_BIT_ABIS){
                stringBuilder.append(abi).append(',');
            }
            ABIs = stringBuilder.toString();
        }
        return ABIs;
    }

    /**
     * Requires both fine and coarse location to be granted. It reads only the last known GPS fix
     * and never asks for a new one. A fix stores latitude and longitude as decimal strings and
     * reverse-geocodes them; exceptions leave the caches as they were.
     */
    public static void initLocation(Context context) {
            try {
                if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastKnownLocation != null) {
                        mLat = "" + lastKnownLocation.getLatitude();
                        mLon = "" + lastKnownLocation.getLongitude();
                        initAddress(lastKnownLocation, context);
                    }
                }
            } catch (Exception ex) {

            }
    }

    /**
     * FLAG_ONE_SHOT lets each intent be sent only once. This holds the list lock and then takes
     * the class lock in registerScreenReceiver, the same order the receiver uses when it
     * unregisters.
     */
    private static void addPendingIntent(Context context, Intent intent) {
        synchronized (pendingIntents) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode.addAndGet(1), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntents.add(pendingIntent);
            registerScreenReceiver(context);
        }
    }

    /**
     * The first line of /proc/cpuinfo is split at the first colon plus whitespace, e.g.
     * "Processor\t: AArch64 Processor rev 4" gives "AArch64 Processor rev 4". A line with no such
     * separator leaves the cache empty, so the file is read again next time.
     */
    public static String getCpuName() {
        if (TextUtils.isEmpty(CPU_NAME)) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader("/proc/cpuinfo"));
                String line = br.readLine();
                String[] array = line.split(":\\s+", 2);
                if (array.length >= 2) {
                    CPU_NAME = array[1];
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // If the file never opened, br is null; the catch keeps that close from throwing
                // out of the method.
                try {
                    br.close();
                } catch (Exception ex) {
                }

            }
        }

        return CPU_NAME;
    }

    /**
     * Counts matching entries under /sys/devices/system/cpu and caches the count only when it is
     * positive.
     */
    public static int getNumberOfCPUCores() {
        if (CPU_NUM > 0) {
            return CPU_NUM;
        }

        try {
            File[] files = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER);
            CPU_NUM = (files != null ? files.length : 0);
        } catch (SecurityException | NullPointerException e) {
            CPU_NUM = 0;
        }
        return CPU_NUM;
    }

    /**
     * Accepts names that are "cpu" followed only by digits: "cpu0" and "cpu12" pass, "cpufreq"
     * fails, and a bare "cpu" passes because the digit loop never runs.
     */
    private static FileFilter CPU_FILTER = new FileFilter(){

        @Override
        public boolean accept(File pathname) {
            String str = pathname.getName();
            //Check if the system file have same directory structure as cpuxx
            if (str.startsWith("cpu")) {
                for (int i=3; i<str.length(); i++) {
                    if (str.charAt(i)<'0' || str.charAt(i)>'9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };


    /**
     * Filled only by initLocation and initAddress; empty or null means the next getter tries
     * again.
     */
    private static String mLat = "";
    private static String mLon = "";
    private static Address mAddress = null;

    /**
     * When personalization is off this returns "" without reading or clearing the cached value.
     */
    public static String getLat(Context mContext) {
        if (!MarketConfig.isPersonalizationEnabled(true)) {
            return "";
        }

        if (TextUtils.isEmpty(mLat)) {
            initLocation(mContext);
        }
        return mLat;
    }

    /**
     * Same gating and lazy fill as getLat, sharing its initLocation pass.
     */
    public static String getLon(Context mContext) {
        if (!MarketConfig.isPersonalizationEnabled(true)) {
            return "";
        }
        if (TextUtils.isEmpty(mLon)) {
            initLocation(mContext);
        }
        return mLon;
    }

    /**
     * Unlike getLat and getLon, this is not gated on personalization. It retries initLocation only
     * while no address is cached.
     */
    public static String getCity(Context mContext) {
        if (mAddress == null) {
            initLocation(mContext);
            if (mAddress == null) {
                return "";
            }
            return mAddress.getLocality(); // return city
        }
        return mAddress.getLocality();
    }

    /**
     * Same lazy rule as getCity, but returns the address's admin area.
     */
    public static String getProvince(Context mContext) {
        if (mAddress == null) {
            initLocation(mContext);
            if (mAddress == null) {
                return "";
            }
            return mAddress.getAdminArea(); // return province
        }

        return mAddress.getAdminArea();
    }

    /**
     * Keeps the geocoder's first result in the default locale. An empty result leaves any earlier
     * address in place, and lookup errors are logged.
     */
    private static void initAddress(Location location, Context mContext) {
        if (location != null) {
            try {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                List<Address> list= geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (!list.isEmpty()) {
                    mAddress = list.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Language code of the configured locale, e.g. "en", or of the default locale when the
     * configuration has none.
     */
    public static String getLanguage(Context context) {
        Locale locale = getLocale(context);
        return (locale != null) ? locale.getLanguage() : null;
    }

    /**
     * Country code from the same locale lookup, e.g. "US".
     */
    public static String getCountry(Context context) {
        Locale locale = getLocale(context);
        return (locale != null) ? locale.getCountry() : null;
    }

    /**
     * Walks context to resources to configuration to locale, and any null step gives
     * Locale.getDefault().
     */
    private static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }

        Resources resources = context.getResources();
        if (resources == null) {
            return Locale.getDefault();
        }

        Configuration config = resources.getConfiguration();

        final Locale locale = config != null ? config.locale : null;

        return (locale == null) ? Locale.getDefault() : locale;
    }

    /**
     * Like s2i but uses parseInt: "+5" gives 5, while " 5" or null are logged and give 0.
     */
    public static int parseInt(String str) {
        int result = 0;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {
            Log.e("stacktrace_tag", "stackerror:", e);
        }
        return result;
    }

    /**
     * Unlike the three-argument version, empty input gives false, missing st or et gives
     * defaultResult, and isTimestamp chooses seconds or the date format. There is no check that st
     * comes before et, and a parse error gives false.
     */
    public static boolean checkAdAttributeStEt(String extension, boolean isTimestamp, boolean onlyEtCheck, boolean defaultResult) {
        boolean result = defaultResult;
        if (TextUtils.isEmpty(extension)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(extension);
            String st = jsonObject.optString("st", "");
            String et = jsonObject.optString("et", "");
            int localtime = jsonObject.optInt("localtime", 1);
            if (TextUtils.isEmpty(st) || TextUtils.isEmpty(et)) {
                return result;
            }

            long stTimestamp;
            long etTimestamp;
            if (isTimestamp) {
                stTimestamp = 1000 * Long.parseLong(st);
                etTimestamp = 1000 * Long.parseLong(et);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat(TimeRangeHelper.DATA_FORMAT);
                stTimestamp = dateFormat.parse(st).getTime();
                etTimestamp = dateFormat.parse(et).getTime();
            }

            TimeRangeHelper timeRangeHelper = new TimeRangeHelper(stTimestamp, etTimestamp, localtime == 2);
            if (onlyEtCheck) {
                return timeRangeHelper.checkEndTime();
            } else {
                return timeRangeHelper.isAvailable();
            }
        } catch (Exception e) {
            Log.e("stacktrace_tag", "loader stackerror:", e);
        }

        return false;
    }
}
