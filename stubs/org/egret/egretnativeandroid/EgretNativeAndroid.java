/*
 * Stand-in for the Egret native runtime (a game engine with its own renderer), which can't be had
 * here. It renders nothing: it keeps the game URL and a root view, keeps the interfaces the app
 * registers so that a caller can play the game's JS side (callFromJs), and writes each message the
 * app sends to JS to the log.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private String gameUrl;

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    /**
     * Always true in this stub, unlike the Egret runtime, which checks that the device supports
     * the needed OpenGL ES version.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        Log.i(TAG, "initialize " + url + " preloadPath=" + config.preloadPath);
        return url != null && !url.isEmpty();
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, name + " " + message);
    }

    /** The game's JS side: calls the interface the app registered under name. */
    public void callFromJs(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void exitGame() {
        Log.i(TAG, "exitGame " + gameUrl);
        rootFrameLayout.removeAllViews();
    }
}
