/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * the game's listener for SDK results.
 */
package com.shjuhe.sdk;

import java.util.HashMap;

public interface ChannelSdkListener {
    void onResult(int code, String response, HashMap<String, Object> extraData);
}
