package com.valbedor.mobilepayment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valbedor.mobilepayment.activity.MainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, out of the normal test run: plays the merchant's app and the UnionPay control
 * against the server stand-in (mode 08). A control that answers success has been paid, so the
 * example marks the order paid on the server first.
 *
 * mvn -q test -Dtest=StartExample -Dorder=example/order.json -Dpay_result=success
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends PluginTestBase {

    @Test
    public void run() throws Exception {
        String orderJson = new String(Files.readAllBytes(Paths.get(System.getProperty("order", "example/order.json"))),
                StandardCharsets.UTF_8);
        // Defaults to cancel, which needs no server state.
        String payResult = System.getProperty("pay_result", "cancel");

        MainActivity activity = start(orderJson, "08");
        // Stops when the control starts or when the plug-in answers early, for example on a bad
        // order.
        runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null || activity.isFinishing());
        if (!activity.isFinishing()) {
            Intent control = control(activity);
            System.out.println("UnionPay control started: tn=" + control.getStringExtra("tn") + " mode="
                    + control.getStringExtra("mode") + "; it answers " + payResult);
            if ("success".equals(payResult)) {
                // Marked before answering, so the query that a success answer starts finds the
                // order paid.
                server.markPaid(new JSONObject(orderJson).optString("MerOrderNo"));
            }
            answerControl(activity, control, payResult);
        }
        runUntil(activity::isFinishing);
        Intent answer = shadowOf(activity).getResultIntent();
        // A success answer on an unpaid order leaves the activity open with no result Intent.
        System.out.println(answer == null ? "No result yet (payment pending)"
                : "Merchant app receives: respCode=" + answer.getStringExtra("respCode") + " respDesc="
                        + answer.getStringExtra("respDesc") + " orderInfo=" + answer.getStringExtra("orderInfo"));
    }
}
