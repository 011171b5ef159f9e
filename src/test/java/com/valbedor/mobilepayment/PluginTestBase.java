package com.valbedor.mobilepayment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.unionpay.UPPayAssistEx;
import com.valbedor.mobilepayment.activity.MainActivity;
import com.valbedor.mobilepayment.global.AsyGlobalInfo;
import com.valbedor.paymentserver.PaymentServer;

import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the server stand-in for each test and plays the merchant's app. */
public abstract class PluginTestBase {

    protected PaymentServer server;

    @Before
    public void startServer() throws Exception {
        server = new PaymentServer();
        // Points the plug-in's requests at this test's own server, which is new for each test.
        AsyGlobalInfo.LocalTestHttpURL = server.url();
        // A non-empty android_id keeps the plug-in from asking for READ_PHONE_STATE;
        // deviceIdPermission clears it to test that path.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "device-1");
    }

    @After
    public void stopServer() {
        server.stop();
        // seType is static, so an SE wallet set by one test would otherwise carry into the next.
        UPPayAssistEx.seType = null;
    }

    /** An order; riskPayMode, when given, goes Base64-encoded into RiskData. */
    public static String order(String merOrderNo, String tranType, String riskPayMode) throws JSONException {
        // Merchant, date, time and amount are fixed; only the order number, tran type and RiskData
        // vary.
        JSONObject order = new JSONObject().put("MerId", "800000000000001").put("MerOrderNo", merOrderNo)
                .put("TranDate", "20261212").put("TranTime", "093000").put("OrderAmt", "100")
                .put("TranType", tranType);
        if (riskPayMode != null) {
            // For example, MUP gives the Base64 of {"PayMode":"MUP"}.
            order.put("RiskData", Base64.encodeToString(("{\"PayMode\":\"" + riskPayMode + "\"}").getBytes(),
                    Base64.NO_WRAP));
        }
        return order.toString();
    }

    /** Starts the plug-in as a merchant's app does; mode null leaves the extra out. */
    public static MainActivity start(String orderJson, String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("orderInfo", orderJson);
        if (mode != null) {
            intent.putExtra("mode", mode);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Lets background tasks and the main looper run until done holds (30 s at most). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // After 30 s this returns without failing, so callers must still assert the outcome.
        // Sleeping lets background threads progress, and idling runs what they posted to the main
        // looper.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs until the activity has answered, and gives the extra respCode of its answer. */
    public static String result(Activity activity) throws InterruptedException {
        runUntil(activity::isFinishing);
        // This throws if the activity finished without calling setResult, since getResultIntent is
        // then null.
        return shadowOf(activity).getResultIntent().getStringExtra("respCode");
    }

    /** Runs until the activity has started the UnionPay control, and gives that Intent. */
    public static Intent control(Activity activity) throws InterruptedException {
        // This also stops when the activity finishes, so an early error answer doesn't wait 30 s;
        // .intent then throws on null.
        runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null || activity.isFinishing());
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Answers the UnionPay control that the activity started. */
    public static void answerControl(Activity activity, Intent control, String payResult) {
        // pay_result is success, fail or cancel.
        shadowOf(activity).receiveResult(control, Activity.RESULT_OK, new Intent().putExtra("pay_result", payResult));
    }
}
