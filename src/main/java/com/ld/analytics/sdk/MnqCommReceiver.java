/*
 * Forwards the count extra of a matching broadcast to LdApiManager as a string. Other actions, and
 * broadcasts without the extra, are ignored.
 */
package com.ld.analytics.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the emulator's current multi-instance count (extra "count", string or number).
 */
public class MnqCommReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Bundle.get accepts any type, so an int 3 and a string "3" both become "3" through
        // String.valueOf.
        Object count = extras == null ? null : extras.get("count");
        if ("com.ld.get_current_multi_count".equals(intent.getAction()) && count != null) {
            LdApiManager.getInstance().setCurrentMultiCount(String.valueOf(count));
        }
    }
}
