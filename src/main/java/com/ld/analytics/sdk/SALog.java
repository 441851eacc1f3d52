/*
 * Logs an exception and its stack trace at error level under one fixed tag.
 */
package com.ld.analytics.sdk;

import android.util.Log;

public class SALog {

    private static final String TAG = "SA.Exception";

    public static void printStackTrace(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
