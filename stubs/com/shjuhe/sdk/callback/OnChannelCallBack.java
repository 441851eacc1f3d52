/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * a channel's extra data, handed to the game.
 */
package com.shjuhe.sdk.callback;

import org.json.JSONObject;

public interface OnChannelCallBack {
    void onResult(String channel, JSONObject data);
}
