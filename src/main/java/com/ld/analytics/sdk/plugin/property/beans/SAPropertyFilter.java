/*
 * Carries the event type that a plugin's isMatchedWithFilter checks; track builds it with
 * EventType.TRACK.
 */
package com.ld.analytics.sdk.plugin.property.beans;

import com.ld.analytics.sdk.internal.beans.EventType;

public class SAPropertyFilter {

    private final EventType mType;

    public SAPropertyFilter(EventType type) {
        mType = type;
    }

    public EventType getType() {
        return mType;
    }
}
