package com.ld.analytics.sdk.plugin.property;

import com.ld.analytics.sdk.plugin.property.beans.SAPropertiesFetcher;
import com.ld.analytics.sdk.plugin.property.beans.SAPropertyFilter;

/**
 * Adds properties to the events its filter matches.
 */
public abstract class SAPropertyPlugin {

    /**
     * Checked before properties() on every tracked event.
     */
    public abstract boolean isMatchedWithFilter(SAPropertyFilter filter);

    /**
     * Puts this plugin's properties into {@code fetcher.getProperties()}.
     */
    public abstract void properties(SAPropertiesFetcher fetcher);
}
