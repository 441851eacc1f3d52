/*
 * Single callback receiving an integer result and a message.
 */
package com.ld.sdk.account.api;

public interface ExitCallBack {
    void onFinish(int ret, String msg);
}
