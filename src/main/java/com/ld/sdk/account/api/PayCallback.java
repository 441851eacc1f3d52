/*
 * Payment outcome: success with order id, amount and message, failure with a message, or cancel.
 */
package com.ld.sdk.account.api;

public interface PayCallback {
    void paySuccess(String orderId, String amount, String msg);

    void payFail(String msg);

    void payCancel();
}
