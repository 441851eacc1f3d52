/*
 * Mutable settings holder passed to plugins through SAContextManager; its fields are public and
 * unchecked.
 */
package com.ld.analytics.sdk.internal.beans;

import com.ld.analytics.sdk.SAConfigOptions;

public class InternalConfigOptions {
    public boolean isTrackDeviceId;
    public SAConfigOptions saConfigOptions;
}
