/*
 * Initialization result: onSuccess, or onFail with a reason message.
 */
package com.ld.sdk.account.api;

public interface InitCallBack {
    void onSuccess();

    void onFail(String msg);
}
