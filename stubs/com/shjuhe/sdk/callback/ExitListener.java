/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * the result of a channel exit dialog.
 */
package com.shjuhe.sdk.callback;

public interface ExitListener {
    void onConfirm();

    void onCancel();
}
