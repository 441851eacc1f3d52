/*
 * Single callback receiving a boolean success flag.
 */
package com.ld.sdk.account.api;

public interface PlugCallback {
    void callback(boolean success);
}
