package com.ld.analytics.sdk;

/**
 * Start options for {@link SensorsDataAPI}.
 */
public class SAConfigOptions {

    int autoTrackEventType;
    boolean trackAppCrash;
    /**
     * Defaults: upload every 15000 ms (15 s), or as soon as 100 events wait.
     */
    int flushInterval = 15000;
    int flushBulkSize = 100;

    /**
     * The server URL is not kept: batches go to {@link LdApiManager#getBatchUploadUrl()}.
     */
    public SAConfigOptions(String serverUrl) {
    }

    /**
     * Bit 1 tracks "app_start", bit 2 "app_end".
     */
    public SAConfigOptions setAutoTrackEventType(int type) {
        // For example, 3 tracks both events and 0 registers no lifecycle callbacks.
        autoTrackEventType = type;
        return this;
    }

    public SAConfigOptions enableTrackAppCrash() {
        trackAppCrash = true;
        return this;
    }

    /**
     * Milliseconds between timed uploads.
     */
    public SAConfigOptions setFlushInterval(int flushInterval) {
        this.flushInterval = flushInterval;
        return this;
    }

    /**
     * Number of waiting events that starts an upload.
     */
    public SAConfigOptions setFlushBulkSize(int flushBulkSize) {
        this.flushBulkSize = flushBulkSize;
        return this;
    }

    /**
     * Nothing in this SDK turns the device id off.
     */
    public boolean isDisableDeviceId() {
        return false;
    }
}
