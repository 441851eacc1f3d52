package com.ld.analytics.sdk;

/**
 * Ids passed to {@link LdAnalyticsSdkMgr#initSdk}.
 */
public class AnalyticsInitInfo {
    /**
     * Plain holder; fields left unset stay null.
     */
    public String gameId;
    public String channelId;
    public String sunChannelId;
}
