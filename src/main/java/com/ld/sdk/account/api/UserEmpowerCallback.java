/*
 * Single callback receiving the isEmpower flag as a boolean.
 */
package com.ld.sdk.account.api;

public interface UserEmpowerCallback {
    void callback(boolean isEmpower);
}
