/*
 * Static helpers that read device identifiers, app and build info, and emulator system properties
 * for preset event properties. Most readers catch failures and return an empty string, or a map
 * with empty values, instead of throwing, so callers can put the results straight into event JSON.
 * System properties are reached by reflection on android.os.SystemProperties, both for reading and
 * for setSystemProperties. Phone ids need READ_PHONE_STATE, checked first through hasPermission,
 * which NetworkUtils also uses.
 */
package com.ld.analytics.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ld.analytics.sdk.SALog;

import java.io.File;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device, app and emulator values for the preset properties.
 */
public class DeviceUtils {

    /** Present only on the emulator. */
    private static final String EMULATOR_MARKER = "/system/lib/libldutils.so";

    /**
     * True only when the marker file exists; no other emulator check is made.
     */
    public static boolean isFileExists() {
        return new File(EMULATOR_MARKER).exists();
    }

    public static void setSystemProperties(String key, String value) {
        try {
            // Any reflective or runtime failure is only logged, so callers cannot tell whether the
            // property was written.
            systemProperties("set", key, value);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    /** The system property, or "" when it is absent or cannot be read. */
    private static String getSystemProperty(String key) {
        try {
            // "" is also the default the getter returns for a missing key, so absent and
            // unreadable properties look the same to callers.
            return (String) systemProperties("get", key, "");
        } catch (Exception e) {
            SALog.printStackTrace(e);
            return "";
        }
    }

    /**
     * Both get and set take (String, String), so one lookup serves either; for get, value is the
     * default, for set it is the new value.
     */
    private static Object systemProperties(String method, String key, String value) throws Exception {
        return Class.forName("android.os.SystemProperties")
                .getMethod(method, String.class, String.class).invoke(null, key, value);
    }

    /** The HarmonyOS version, or "" on other systems. */
    public static String getHarmonyOSVersion() {
        try {
            // Reflection keeps this loadable on systems without that class; any failure there just
            // gives an empty result.
            Object brand = Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand").invoke(null);
            if ("harmony".equalsIgnoreCase(String.valueOf(brand))) {
                return getSystemProperty("hw_sc.build.platform.version");
            }
        } catch (Exception e) {
            // not a Huawei system
        }
        return "";
    }

    /** Device ids of both SIM slots (IMEI, or MEID on CDMA) under "imei1"/"imei2". */
    public static Map<String, String> getImeiAndMeid(Context context) {
        return phoneIds(context, false);
    }

    /** IMEIs of both SIM slots under "imei1"/"imei2". */
    public static Map<String, String> getImei(Context context) {
        return phoneIds(context, true);
    }

    private static Map<String, String> phoneIds(Context context, boolean imeiOnly) {
        Map<String, String> ids = new HashMap<>();
        ids.put("imei1", "");
        ids.put("imei2", "");
        // Without the permission both keys stay "" rather than being absent, so callers can read
        // them unconditionally.
        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return ids;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            for (int slot = 0; slot < 2; slot++) {
                String id;
                // Three API tiers: getImei(slot) on API 26+ when only IMEIs are wanted, and
                // getDeviceId(slot) on API 23+. Before API 23 a single getDeviceId fills slot 0
                // only, leaving imei2 empty.
                if (imeiOnly && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    id = manager.getImei(slot);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    id = manager.getDeviceId(slot);
                } else {
                    id = slot == 0 ? manager.getDeviceId() : null;
                }
                // A null id keeps the "" placeholder; slot 0 maps to imei1 and slot 1 to imei2.
                if (id != null) {
                    ids.put("imei" + (slot + 1), id);
                }
            }
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
        return ids;
    }

    /** The wlan0 hardware address ("aa:bb:..."), or "" when the system does not give it. */
    public static String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing interface, or one with no hardware address, gives "".
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // Each byte becomes two lower-case hex digits, with a colon before every byte but
                // the first, so bytes {0x0a, 0xff} give "0a:ff".
                mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (Exception e) {
            SALog.printStackTrace(e);
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null, so getDeviceId can test the result with isEmpty alone.
        return id == null ? "" : id;
    }

    /** The Android id, else a random id made once and kept in SharedPreferences. */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        // Any non-empty Android id wins; only a missing or empty one falls back.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("ld_analytics_sdk", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        // A random UUID is made on first need and stored with apply, so later calls return the
        // same value until the app's data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName may be null; a missing package or any other failure gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            SALog.printStackTrace(e);
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    // Emulator values, published by the emulator as system properties.

    public static String getMnqMacId(Context context) {
        // The context parameters of these readers are unused; each reader is one system property
        // lookup, "" when absent.
        return getSystemProperty("mnq.mac_id");
    }

    public static String getMnqVersion(Context context) {
        return getSystemProperty("mnq.version");
    }

    public static String getMnqOpenId(Context context) {
        return getSystemProperty("mnq.open_id");
    }

    public static String getMnqMultiNum(Context context) {
        return getSystemProperty("mnq.multi_num");
    }

    public static String getMnqMultiIndex(Context context) {
        return getSystemProperty("mnq.multi_index");
    }

    /**
     * Package-private so NetworkUtils can share it; the check uses this process's pid and uid.
     */
    static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
