/*
 * Static helpers for the Android host of a game: storage paths, a folder key built from a URL,
 * battery level, network type, Wi-Fi and cellular signal strength, clipboard copy and URL
 * decoding. The methods do not depend on each other. The only shared state is netLevel, which the
 * listener registered by getMobileNetworkSignal rewrites on each signal change and callers read
 * later. Cellular strength is bucketed the same way in two places: above -75 dBm is 1, down to -85
 * is 2, down to -95 is 3, and anything lower is 4.
 */
package cn.sh;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class Utils {

    /**
     * Fixed first folder under the app's internal files directory; getAPP_gameDir places it ahead
     * of /preloadPath/version/.
     */
    private static String GAME_ID= "cqsj";

    /**
     * Last cellular signal level, from 1 (strongest) to 4. It stays 1 until the first signal
     * callback arrives.
     */
    public static int netLevel = 1;
    /**
     * Returns filesDir + "/cqsj/preloadPath/version/" with a trailing slash, so callers can append
     * file names directly; no directory is created here.
     */
    public static String getAPP_gameDir(Activity activity) {
        //获取应用内部存储路径
        String internalStorage = activity.getFilesDir().getAbsolutePath();
        //拼装game路径
        String gameDir = internalStorage + "/" + GAME_ID + "/preloadPath" + "/version" + "/";
        return gameDir;
    }

    public static String getFileDirByUrl(String url) {
        String urlFirst = url.substring(0, url.lastIndexOf('/') + 1);
        // Only the first scheme separator becomes a single slash, giving "http/h:8080/a/", so the
        // scheme reads as a folder name.
        String urlLast = urlFirst.replaceFirst("://", "/");
        // Every remaining colon, such as a port separator, becomes the literal "#0A", giving
        // "http/h#0A8080/a/".
        String finalUrl = urlLast.replace(":", "#0A");
        return finalUrl;
    }

    /**
     * 获取手机的电量
     */
    public static int getPowerInfo(Context context, Activity activity) {
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as an integer percentage, 0 to 100.
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }


    //判断网络类型 通过网络类型传递字符串给游戏
    public static String bWifiOrMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //判断手机是否安卓10版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // getNetworkCapabilities gives null when no network is active, which yields the empty
            // string.
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (networkCapabilities == null) {
                return "";
            } else {
                //移动网络返回"MobileNet"，wifi返回"Wifi"
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return "MobileNet";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "Wifi";
                }
            }
        } else {
            //其他版本获取方法
            NetworkInfo mobilInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Same priority as above: a connected mobile network wins even when Wi-Fi is also
            // connected.
            if (mobilInfo != null && mobilInfo.isConnected()) {
                return "MobileNet";
            } else if (wifiInfo != null && wifiInfo.isConnected()) {
                return "Wifi";
            }
        }
        return "";
    }

    /**
     * 获取当前网络的连接类型
     *
     * @param context 上下文
     * @return String
     */
    public static String getNetWorkName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; otherwise getTypeName gives the legacy type label, such
        // as "WIFI" or "MOBILE".
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return info.getTypeName();
        }
        return "";
    }

    //获取wifi信号强度
    public static int getCurrentNetworkRssi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Activity.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // RSSI of the current Wi-Fi connection in dBm, so values are negative and closer to zero
        // means stronger.
        return wifiInfo.getRssi();
    }

    //获取手机网络的信号强度 结果存入netLevel
    public static void getMobileNetworkSignal(Context context, Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Each call registers another listener and returns at once; the result reaches callers
            // only through netLevel, after the system delivers a signal update.
            telephonyManager.listen(new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                    //ASU换算为dBm
                    int nsdbm = gsmSignalStrength * 2 - 113;
                    if (nsdbm > -75)
                        netLevel = 1;
                    else if (nsdbm <= -75 && nsdbm > -85)
                        netLevel = 2;
                    else if (nsdbm <= -85 && nsdbm > -95)
                        netLevel = 3;
                    else
                        netLevel = 4;
                }
            }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }


    //获取手机的信号强度等级
    public static int getMobileDbm(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // -1 maps to level 1 below, so an empty or null cell list, or an Android version older
        // than 4.2, yields 1.
        int dbm = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Without coarse location permission the method returns 1 at once, the same value as
            // the strongest signal.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return 1;
            }
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (null != cellInfoList) {
                // Each matching cell overwrites dbm, so the level comes from the last cell in the
                // list, not the strongest one.
                for (CellInfo cellInfo : cellInfoList) {
                    if (cellInfo instanceof CellInfoGsm) {
                        CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                        dbm = cellSignalStrengthGsm.getDbm();
                    } else if (cellInfo instanceof CellInfoCdma) {
                        CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                        dbm = cellSignalStrengthCdma.getDbm();
                    }  else if (cellInfo instanceof CellInfoLte) {
                        CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                        dbm = cellSignalStrengthLte.getDbm();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (cellInfo instanceof CellInfoWcdma) {
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                            dbm = cellSignalStrengthWcdma.getDbm();
                        }
                    }
                }
            }
        }
        // Example: -80 dBm fails the first test and passes the second, giving 2; -100 dBm falls
        // through to 4.
        if (dbm > -75)
            return 1;
        else if (dbm <= -75 && dbm > -85)
            return 2;
        else if (dbm <= -85 && dbm > -95)
            return 3;
        else
            return 4;
    }

    /**
     * 复制字符串到剪贴板
     */
    public static void copyStr(String str, Context context) {
        // Any exception, including a null clipboard service, is swallowed; the toast appears only
        // after a successful copy.
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", str);
            // 将ClipData内容放到系统剪贴板里。
            cmb.setPrimaryClip(mClipData);
            Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    public static String toURLDecoder(String url) {
        if (url != null && !url.equals("")) {
            try {
                // The string is re-encoded with the platform default charset and read back as
                // UTF-8, then percent escapes and plus signs are decoded, so "a%20b+c" becomes "a
                // b c".
                return URLDecoder.decode(new String(url.getBytes(), "UTF-8"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }
}
