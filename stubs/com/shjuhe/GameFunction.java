/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * opens the game's forum page that the channel config names.
 */
package com.shjuhe;

import android.app.Activity;

import com.shjuhe.sdk.SdkFunction;

public class GameFunction {
    public static final GameFunction INSTANCE = new GameFunction();

    public void openForum(Activity activity, String gameName, String roleId, String roleName, String serverName) {
        SdkFunction.openPage(activity, "forum_url", "game_name", gameName, "role_id", roleId,
                "role_name", roleName, "server_name", serverName);
    }
}
