package com.ld.sdk;

/**
 * Reply of the plugin version check (read with Gson).
 */
public class PluginInfo {
    public int code;
    public DataBean data;

    public static class DataBean {
        /**
         * Public and non-final so Gson can fill it; missing keys stay 0 or null.
         */
        public int versionCode;
        public String downloadUrl;
    }
}
