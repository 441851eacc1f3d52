/*
 * Holds the context and an InternalConfigOptions wrapping the caller's SAConfigOptions, for
 * property plugins to read. isTrackDeviceId keeps its default false, since nothing here sets it.
 */
package com.ld.analytics.sdk.core;

import android.content.Context;

import com.ld.analytics.sdk.SAConfigOptions;
import com.ld.analytics.sdk.internal.beans.InternalConfigOptions;

/**
 * The context and configuration handed to property plugins.
 */
public class SAContextManager {

    private final Context mContext;
    private final InternalConfigOptions mInternalConfigs = new InternalConfigOptions();

    public SAContextManager(Context context, SAConfigOptions options) {
        mContext = context;
        mInternalConfigs.saConfigOptions = options;
    }

    public Context getContext() {
        return mContext;
    }

    public InternalConfigOptions getInternalConfigs() {
        return mInternalConfigs;
    }
}
