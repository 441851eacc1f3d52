package com.ld.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Finds SDK classes by name, in the merged plugin when there is one, else in the app.
 */
public class LdMgUtil {

    private static final String SDK_API_IMPL = "com.ld.sdk.SdkApiImpl";
    private static LdMgUtil instance;

    private LdMgUtil() {
    }

    public static synchronized LdMgUtil getInstance() {
        if (instance == null) instance = new LdMgUtil();
        return instance;
    }

    /** Whether PluginManager merged a plugin apk. */
    public boolean loadMergeInfo(Context context) {
        return PluginManager.getInstance().getDexClassLoader() != null;
    }

    /** The ISdkApi implementation of the merged plugin, or null when none was merged. */
    public Object initPlugin(Context context) {
        return loadMergeInfo(context) ? getApiImpl(SDK_API_IMPL) : null;
    }

    /** A new instance of the named class, or null when it is missing or cannot be created. */
    public Object getApiImpl(String className) {
        ClassLoader loader = PluginManager.getInstance().getDexClassLoader();
        // Without a merged plugin, classes come from the app's own loader.
        if (loader == null) loader = LdMgUtil.class.getClassLoader();
        try {
            // Runs the class's static initializer and needs an accessible no-arg constructor.
            return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            Log.d("ldsdkplugin", "no impl " + className + ": " + e);
            return null;
        }
    }
}
