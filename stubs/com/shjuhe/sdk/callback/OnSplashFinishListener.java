/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * the end of a channel splash (the app calls none of its members).
 */
package com.shjuhe.sdk.callback;

public interface OnSplashFinishListener {
}
