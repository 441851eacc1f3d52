/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * maps the plugin's result codes to the game listener's, and keeps the login data.
 */
package com.shjuhe.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.shjuhe.sdk.ChannelSdk;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;

import org.json.JSONObject;

public class ChannelSdkManager {
    /** Account-cancellation requests: uid -> time of the request in ms. */
    public static final String CANCELLATION_PREFS = "shjuhe_cancellation";
    private static final long CANCELLATION_PERIOD = 15L * 24 * 60 * 60 * 1000;
    private static final ChannelSdkManager instance = new ChannelSdkManager();
    private JSONObject loginData = new JSONObject();

    public static ChannelSdkManager getInstance() {
        return instance;
    }

    public void onChannelInit(boolean success) {
        Log.i("ChannelSdkManager", "channel init " + success);
    }

    /** Plugin codes: 1 ok, 2 failed. Listener codes: 0 ok, 1 failed. */
    public void onChannelLogined(int code, String response, HashMap<String, Object> extraData) {
        if (code != 1) {
            ChannelListenerContainer.getInstance().onResult(1, response, extraData);
            return;
        }
        loginData = ChannelSdk.getInstance().getPlugin().getLoginData();
        if (checkCancellation(loginData.optString("uid"))) {
            ChannelListenerContainer.getInstance().onResult(0, response, extraData);
        }
    }

    /** Plugin codes: 1 ok, 2 failed, 3 cancelled. Listener codes: 3, 4, 5. */
    public void onChannelPay(int code, String response, HashMap<String, Object> extraData) {
        ChannelListenerContainer.getInstance().onResult(code + 2, response, extraData);
    }

    public JSONObject getLoginData() {
        return loginData;
    }

    /**
     * A cancellation asked for within 15 days is dropped (998) and the login goes on; an older one
     * has taken effect (999) and the login stops.
     */
    private boolean checkCancellation(String uid) {
        SharedPreferences prefs = ChannelSdk.getInstance().getContext().getSharedPreferences(CANCELLATION_PREFS, Context.MODE_PRIVATE);
        long requested = prefs.getLong(uid, 0);
        if (requested == 0) {
            return true;
        }
        if (System.currentTimeMillis() - requested <= CANCELLATION_PERIOD) {
            prefs.edit().remove(uid).apply();
            ChannelListenerContainer.getInstance().onResult(998, "cancellation withdrawn", null);
            return true;
        }
        ChannelListenerContainer.getInstance().onResult(999, "account cancelled", null);
        return false;
    }
}
