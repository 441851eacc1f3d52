/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * holds the game's listener and hands it each result.
 */
package com.shjuhe.sdk.wrapper;

import com.shjuhe.sdk.ChannelSdkListener;

import java.util.HashMap;

public class ChannelListenerContainer {
    private static final ChannelListenerContainer instance = new ChannelListenerContainer();
    private ChannelSdkListener listener;

    public static ChannelListenerContainer getInstance() {
        return instance;
    }

    public void setListener(ChannelSdkListener listener) {
        this.listener = listener;
    }

    public void onResult(int code, String response, HashMap<String, Object> extraData) {
        if (listener != null) {
            listener.onResult(code, response, extraData);
        }
    }
}
