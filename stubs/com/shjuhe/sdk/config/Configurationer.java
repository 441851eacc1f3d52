/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * the channel config, read from the channel_config.json asset.
 */
package com.shjuhe.sdk.config;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Configurationer {
    private static final String CONFIG_ASSET = "channel_config.json";
    private static final Configurationer instance = new Configurationer();
    private static ChannelConf channelConf = new ChannelConf(new JSONObject());

    public static Configurationer getInstance() {
        return instance;
    }

    public static ChannelConf getChannelConf() {
        return channelConf;
    }

    public void load(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            channelConf = new ChannelConf(new JSONObject(out.toString("UTF-8")));
        } catch (Exception e) {
            Log.e("Configurationer", "channel config not read", e);
        }
    }

    public String getSdkchannel() {
        return channelConf.json.optString("channel");
    }

    public static class ChannelConf {
        private final JSONObject json;

        ChannelConf(JSONObject json) {
            this.json = json;
        }

        public Object getValue(String key) throws JSONException {
            return json.get(key);
        }

        public String getAppkey() {
            return json.optString("appkey");
        }
    }
}
