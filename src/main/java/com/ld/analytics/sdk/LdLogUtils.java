package com.ld.analytics.sdk;

import android.util.Log;

/**
 * Debug log, written only when {@link LdAnalyticsSdkMgr#isShowLog(boolean)} turned it on.
 */
public class LdLogUtils {

    private static final String TAG = "LdAnalyticsSDK";

    public static void d(String msg) {
        // Asked on every call, so switching logging takes effect at once.
        if (LdAnalyticsSdkMgr.getInstance().isShowLog()) {
            Log.d(TAG, msg);
        }
    }
}
