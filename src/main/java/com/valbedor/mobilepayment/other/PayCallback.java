/*
 * Receives a payment's outcome: success, cancel, or failure with a numeric error ID.
 */
package com.valbedor.mobilepayment.other;

public interface PayCallback {
    public void onSuccess();

    public void onFailure(int errorID );

    public void onCancel();
}
