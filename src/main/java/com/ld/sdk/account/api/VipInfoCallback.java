/*
 * Single callback receiving the info as one string.
 */
package com.ld.sdk.account.api;

public interface VipInfoCallback {
    void callback(String info);
}
