package com.ld.analytics.sdk.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Copies every key of source into dest, replacing values dest already has.
     */
    public static void mergeJSONObject(JSONObject source, JSONObject dest) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // On a shared key the source value wins; keys found only in dest stay.
            dest.put(key, source.get(key));
        }
    }
}
