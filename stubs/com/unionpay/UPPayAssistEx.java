/*
 * Stand-in for the UnionPay payment control (not served by any registry). Called members only.
 * startPay and startSEPay start the control for a result with an Intent carrying tn, mode and,
 * for SE pay, the SE type; the control's answer (extra pay_result: success, fail or cancel) is
 * given by a test or the example. getSEPayInfo reports no SE wallet unless a test sets seType.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

    public static final String ACTION_PAY = "com.unionpay.uppay.PAY";

    /** Any code but 100, which is the CMB app's. */
    public static final int REQUEST_CODE = 10;

    /** The SE wallet type this device reports; null: no SE wallet. */
    public static String seType = null;

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        startSEPay(activity, spId, sysProvider, tn, mode, null);
    }

    public static void startSEPay(Activity activity, String spId, String sysProvider, String tn, String mode,
            String seType) {
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        intent.putExtra("seType", seType);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        if (seType == null) {
            callback.onError("", "", "01", "no SE wallet on this device");
        } else {
            callback.onResult("", seType, 1, null);
        }
    }
}
