/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * the game's calls into the channel, handed on to the channel plugin.
 */
package com.shjuhe.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.plugin.PluginProtocol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkFunction {
    private static final String TAG = "SdkFunction";

    private static PluginProtocol plugin() {
        return ChannelSdk.getInstance().getPlugin();
    }

    public static String getChannelName() {
        return Configurationer.getInstance().getSdkchannel();
    }

    public static void login(Activity activity) {
        plugin().login(activity);
    }

    public static HashMap<String, Object> getLoginData() {
        HashMap<String, Object> data = new HashMap<>();
        JSONObject loginData = ChannelSdkManager.getInstance().getLoginData();
        Iterator<String> keys = loginData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            data.put(key, loginData.opt(key));
        }
        return data;
    }

    public static boolean isSupportAccountSwitch() {
        return plugin().isSupportLogout();
    }

    public static void pay(HashMap<String, Object> payInfo) {
        try {
            plugin().pay(new JSONObject(payInfo));
        } catch (JSONException e) {
            Log.e(TAG, "pay", e);
        }
    }

    public static void uploadRole(Map<String, Object> roleInfo) {
        plugin().uploadRole(roleInfo);
    }

    public static void logout() {
        plugin().logout();
    }

    public static boolean isNeedJump() {
        return plugin().isNeedJump();
    }

    public static void jumpLeisureSubject() {
        plugin().jumpLeisureSubject();
    }

    public static boolean isChannelExit() {
        return plugin() != null;
    }

    public static void exit(ExitListener listener) {
        plugin().onExit(listener);
    }

    public static void startChatWeb(Activity activity, String info, String uid, String roleName) {
        openPage(activity, "chat_url", "info", info, "uid", uid, "role_name", roleName);
    }

    /** Opens the page whose address the config gives under urlKey, with name/value pairs as query. */
    public static void openPage(Activity activity, String urlKey, String... params) {
        try {
            Uri.Builder builder = Uri.parse(String.valueOf(Configurationer.getChannelConf().getValue(urlKey))).buildUpon();
            for (int i = 0; i + 1 < params.length; i += 2) {
                builder.appendQueryParameter(params[i], params[i + 1]);
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
        } catch (JSONException e) {
            Log.e(TAG, "no page address for " + urlKey, e);
        }
    }

    /** Asks to confirm; a confirmed request is kept for the uid, and the user is logged out. */
    public static void openCancellation(final Activity activity, final JSONObject gameData) {
        new AlertDialog.Builder(activity)
                .setTitle("注销账号")
                .setMessage("确认注销账号？15天内再次登录将取消注销。")
                .setPositiveButton("确认注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getSharedPreferences(ChannelSdkManager.CANCELLATION_PREFS, Context.MODE_PRIVATE).edit()
                                .putLong(gameData.optString("uid"), System.currentTimeMillis()).apply();
                        plugin().logout();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
