/*
 * Single callback receiving the verified flag as a boolean.
 */
package com.ld.sdk.account.api;

public interface VerifyIdCardListener {
    void callback(boolean verified);
}
