package com.ld.analytics.sdk.plugin.property.beans;

import org.json.JSONObject;

/**
 * The properties of the event being tracked; plugins add to them in place.
 */
public class SAPropertiesFetcher {

    private final JSONObject mProperties;

    public SAPropertiesFetcher(JSONObject properties) {
        // Keeps the same object it was given, not a copy.
        mProperties = properties;
    }

    public JSONObject getProperties() {
        return mProperties;
    }
}
