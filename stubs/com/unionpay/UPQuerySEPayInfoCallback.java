/*
 * Stand-in for the UnionPay control's SE query callback (the control is not served by any
 * registry). Called members only.
 */
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {

    void onResult(String seName, String seType, int cardNumbers, Bundle reserved);

    void onError(String seName, String seType, String errorCode, String errorDesc);
}
