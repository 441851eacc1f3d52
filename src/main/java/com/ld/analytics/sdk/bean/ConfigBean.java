package com.ld.analytics.sdk.bean;

import java.util.List;

/**
 * Server config (Gson): the events to report and, per event, the attributes to keep.
 */
public class ConfigBean {
    /**
     * Public and non-final so Gson can fill it; missing keys stay null.
     */
    public List<DataBean> data;

    public static class DataBean {
        public String eventKey;
        public List<String> eventAttributes;
    }
}
