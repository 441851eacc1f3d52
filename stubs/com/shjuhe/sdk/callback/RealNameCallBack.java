/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * the result of a real-name check (the app calls none of its members).
 */
package com.shjuhe.sdk.callback;

public interface RealNameCallBack {
}
