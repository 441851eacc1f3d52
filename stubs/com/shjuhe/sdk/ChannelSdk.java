/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * creates the channel plugin that the config names and hands it the activity.
 */
package com.shjuhe.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.plugin.PluginProtocol;

public class ChannelSdk {
    private static final ChannelSdk instance = new ChannelSdk();
    private Context context;
    private PluginProtocol plugin;

    public static ChannelSdk getInstance() {
        return instance;
    }

    public void init(Application application) {
        context = application;
        Configurationer.getInstance().load(application);
        try {
            String pluginClass = String.valueOf(Configurationer.getChannelConf().getValue("plugin"));
            plugin = (PluginProtocol) Class.forName(pluginClass).newInstance();
            plugin.initApplication(application);
        } catch (Exception e) {
            Log.e("ChannelSdk", "channel plugin not created", e);
        }
    }

    public void initMainActivity(Activity activity) {
        if (plugin != null) {
            plugin.initActivity(activity);
        }
    }

    public Context getContext() {
        return context;
    }

    public PluginProtocol getPlugin() {
        return plugin;
    }
}
