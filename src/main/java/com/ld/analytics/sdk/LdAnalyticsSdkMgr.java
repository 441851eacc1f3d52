/*
 * Sets up the tracking API with fixed upload settings, starts the server config fetch, records
 * whether the app is debuggable and sends an app_active event, then forwards named events to the
 * tracking API. initSdk has to run before onReportedActive, because the receiver component name
 * there is built from the package name that initSdk stores. Events whose name is null or empty are
 * logged and dropped instead of tracked, and exceptions from tracking are printed rather than
 * thrown.
 */
package com.ld.analytics.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ld.analytics.sdk.util.DeviceUtils;

import org.json.JSONObject;

public class LdAnalyticsSdkMgr {

    private static final String SA_SERVER_URL = "https://www.analytics.example";

    private static LdAnalyticsSdkMgr instance;
    private String mPackageName;
    private boolean isReportActive = false;

    private String mAppVersion = null;

    private boolean isShowLog;
    private boolean isDebug;

    /**
     * Creates the shared instance on first use; the method is synchronized so two threads calling
     * it at the same time cannot each build one.
     */
    public static synchronized LdAnalyticsSdkMgr getInstance() {
        if (instance == null) {
            instance = new LdAnalyticsSdkMgr();
        }
        return instance;
    }

    public void initSdk(Application application, AnalyticsInitInfo analyticsInitInfo) {
        SAConfigOptions configOptions = new SAConfigOptions(SA_SERVER_URL);
        configOptions.setAutoTrackEventType(3);
        configOptions.enableTrackAppCrash();//开启 AppCrash 采集
        configOptions.setFlushInterval(3000);//开启定时上传时间，单位毫秒
        configOptions.setFlushBulkSize(5);//事件数量达到上传最小限值时的上传
        SensorsDataAPI.startWithConfigOptions(application, configOptions);

        // The config fetch runs on its own thread, so initSdk returns before the event whitelist
        // is loaded, and until then LdApiManager.isReportData lets every event through.
        LdApiManager.getInstance().getServerConfig(analyticsInitInfo.gameId, analyticsInitInfo.channelId, analyticsInitInfo.sunChannelId);

        mPackageName = application.getPackageName();

        try {
            ApplicationInfo info = application.getApplicationInfo();
            // If reading the flags throws, isDebug keeps its default of false.
            isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For that one package name, startup sends no app_active event; for every other package
        // the activation source is the startup reason text.
        if (!mPackageName.equals("com.android.flysilkworm")) {
            onReportedActive("桌面图标启动");
        }
    }

    public void onReportedActive(String reasonStr) {
        // isReportActive is set only inside the delayed runnable, so in the direct branch it stays
        // false and a later call sends app_active again.
        if (!isReportActive) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("active_source", reasonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When DeviceUtils.isFileExists() is true, the broadcast action and this app's
            // receiver component are written to system properties first, and app_active is posted
            // to the main thread 1500 ms later instead of being sent at once.
            if (DeviceUtils.isFileExists()) {
                String broadcastAction = "com.ld.get_current_multi_count";
                // Component name in package/class form, e.g. package com.example.game gives
                // com.example.game/com.ld.analytics.sdk.MnqCommReceiver.
                String broadcastReceiveCls = mPackageName + "/com.ld.analytics.sdk.MnqCommReceiver";
                DeviceUtils.setSystemProperties(broadcastAction, broadcastReceiveCls);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isReportActive = true;
                        onReportedData("app_active", jsonObject);
                    }
                }, 1500);
            } else {
                onReportedData("app_active", jsonObject);
            }
        }
    }

    /**
     * Both overloads pass the name through checkEventName; the one-argument form tracks the event
     * with no properties object.
     */
    public void onReportedData(String key, JSONObject jsonObject) {
        try {
            if(checkEventName(key)){
                SensorsDataAPI.sharedInstance().track(key, jsonObject);
            }else {
                Log.d("LdAnalyticsSDK", "KEY IS NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onReportedData(String key) {
        try {

            if(checkEventName(key)){
                SensorsDataAPI.sharedInstance().track(key, null);
            }else {
                Log.d("LdAnalyticsSDK", "KEY IS NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkEventName(String eventName) {

        // Null and "" are rejected, but a name made only of spaces passes.
        return eventName != null && !eventName.isEmpty();
    }

    public void setAppVersion(String version) {
        this.mAppVersion = version;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setUserId(String userId) {
        LdApiManager.getInstance().setUserId(userId);
    }

    public void isShowLog(boolean isShowLog) {
        this.isShowLog = isShowLog;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public boolean isDebug() {
        return isDebug;
    }
}
