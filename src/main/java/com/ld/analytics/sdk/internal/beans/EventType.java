/*
 * Event kinds used to match property plugins; TRACK is the only one.
 */
package com.ld.analytics.sdk.internal.beans;

public enum EventType {
    TRACK;

    public boolean isTrack() {
        return this == TRACK;
    }
}
