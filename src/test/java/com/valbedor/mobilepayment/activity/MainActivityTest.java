/*
 * Drives MainActivity through the merchant's start Intent against the test payment server and
 * checks the respCode it answers with for each outcome. Each test starts the activity with an
 * order and a mode, then lets background requests and the main looper run through the base class
 * helpers. It then either reads the result Intent or answers the UnionPay control the activity
 * started. Some tests change static fields of CPGlobalInfo or AsyGlobalInfo between start and
 * result, so the change is seen when the pending answer is handled. Others point those URLs at a
 * local HttpServer that gives a fixed answer.
 */
package com.valbedor.mobilepayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.unionpay.UPPayAssistEx;
import com.valbedor.mobilepayment.PluginTestBase;
import com.valbedor.mobilepayment.global.AsyGlobalInfo;
import com.valbedor.mobilepayment.global.CPGlobalInfo;
import com.valbedor.mobilepayment.utils.Utils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PluginTestBase {

    /**
     * An unparsable orderInfo and a null orderInfo extra are answered alike with 9804.
     */
    @Test
    public void malformedOrMissingOrderReturns9804() throws Exception {
        assertEquals("9804", result(start("{not json", "08")));
        assertEquals("9804", result(start(null, "08")));
    }

    /**
     * The control receives the TN the activity keeps in CPGlobalInfo, and mode 01 even though the
     * merchant passed 08.
     */
    @Test
    public void orderWithUnionPayStartsTheControlWithServerTn() throws Exception {
        MainActivity activity = start(order("M1", "0005", "MUP"), "08");

        Intent control = control(activity);
        assertEquals(UPPayAssistEx.ACTION_PAY, control.getAction());
        assertFalse(CPGlobalInfo.TN.isEmpty());
        assertEquals(CPGlobalInfo.TN, control.getStringExtra("tn"));
        assertEquals("01", control.getStringExtra("mode"));
    }

    /**
     * Both starts share the same SharedPreferences. The first has no saved config, so
     * configVersion stays empty while its init answer's config is saved. The second reads version
     * 2 and both keys back by the time start returns.
     */
    @Test
    public void configFromInitIsSavedAndReadBackOnNextStart() throws Exception {
        control(start(order("C1", "0005", "MUP"), "08"));
        assertEquals("", CPGlobalInfo.configVersion);

        MainActivity second = start(order("C2", "0005", "MUP"), "08");
        assertEquals("2", CPGlobalInfo.configVersion);
        assertEquals("ums-pin-key-2", CPGlobalInfo.pinPubkey);
        assertEquals("front-key-2", CPGlobalInfo.frontPubKey);
        control(second);
        // the version sent matches the server's, so no config comes back
        assertEquals("", CPGlobalInfo.configFile);
    }

    @Test
    public void configWithWrongHashReturns9810() throws Exception {
        MainActivity activity = start(order("C3", "0005", "MUP"), "08");
        // the hash was made for the device id the request carried
        CPGlobalInfo.terminalPhysicalNo = "another-device";
        // The id is changed after start returns but before result lets the init answer be handled,
        // so the hash check runs against the changed id.
        assertEquals("9810", result(activity));
    }

    /**
     * The order is marked paid after the control starts and before it answers. The query made on
     * success therefore finds it paid, and orderInfo carries status 0000.
     */
    @Test
    public void controlSuccessQueriesAndReturnsThePaidOrder() throws Exception {
        MainActivity activity = start(order("S1", "0005", "MUP"), "08");
        Intent control = control(activity);
        server.markPaid("S1");
        answerControl(activity, control, "success");

        assertEquals("0000", result(activity));
        JSONObject paid = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("orderInfo"));
        assertEquals("S1", paid.getString("MerOrderNo"));
        assertEquals("0000", paid.getString("OrderStatus"));
    }

    /**
     * A success answer on an unpaid order shows a querying dialog; once it closes, the activity
     * has sent no answer and the payment stays pending.
     */
    @Test
    public void controlSuccessOnUnpaidOrderLeavesItPending() throws Exception {
        MainActivity activity = start(order("S2", "0005", "MUP"), "08");
        answerControl(activity, control(activity), "success");
        Dialog querying = ShadowDialog.getLatestDialog();
        assertTrue(querying.isShowing());

        runUntil(() -> !querying.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void queryOfAnOrderTheServerDoesNotKnowReturnsItsCode() throws Exception {
        MainActivity activity = start(order("Q1", "0005", "MUP"), "08");
        Intent control = control(activity);
        // Swapping the order number after the control starts makes the success query ask for an
        // order the server does not know, and its code 1004 is passed on.
        CPGlobalInfo.merOrderNo = "Q0";
        answerControl(activity, control, "success");
        assertEquals("1004", result(activity));

        activity = start(order("Q2", "0005", "MUP"), "08");
        control = control(activity);
        // This server gives every request an encoded respCode 0000 and no order data. Pointing
        // httpURL at it after the control has started is enough to make the success answer 0000,
        // though Q2 was never marked paid.
        HttpServer paid = answering(Utils.encode("<CpPay><respCode>0000</respCode></CpPay>"));
        AsyGlobalInfo.httpURL = "http://127.0.0.1:" + paid.getAddress().getPort() + "/CPPayWeb";
        try {
            answerControl(activity, control, "success");
            assertEquals("0000", result(activity));
        } finally {
            paid.stop(0);
        }
    }

    /** A server that gives every request the same answer. */
    private static HttpServer answering(String answer) throws Exception {
        // Port 0 takes a free port, read back through getAddress; backlog 0 leaves the system
        // default. The body is sent with its exact length and the exchange is closed, so the
        // client sees a complete answer.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", exchange -> {
            byte[] body = answer.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        return plain;
    }

    @Test
    public void controlFailAndCancel() throws Exception {
        // Control answers fail and cancel map to 9891 and 9802.
        MainActivity failed = start(order("F1", "0005", "MUP"), "08");
        answerControl(failed, control(failed), "fail");
        assertEquals("9891", result(failed));

        MainActivity cancelled = start(order("F2", "0005", "MUP"), "08");
        answerControl(cancelled, control(cancelled), "cancel");
        assertEquals("9802", result(cancelled));
    }

    @Test
    public void startErrors() throws Exception {
        // An empty or absent mode extra gives 9805, an empty MerId gives 1001 and an empty
        // MerOrderNo gives 1003.
        assertEquals("9805", result(start(order("E1", "0005", "MUP"), "")));
        assertEquals("9805", result(start(order("E2", "0005", "MUP"), null)));

        assertEquals("1001", result(start(new JSONObject(order("E3", "0005", "MUP")).put("MerId", "").toString(), "08")));
        assertEquals("1003", result(start(order("", "0005", "MUP"), "08")));

        // try-with-resources closes the socket at once, leaving a loopback port with no listener,
        // so the init request cannot connect and the start answers 9801.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AsyGlobalInfo.LocalTestHttpURL = "http://127.0.0.1:" + socket.getLocalPort() + "/CPPayWeb";
        }
        assertEquals("9801", result(start(order("E4", "0005", "MUP"), "08")));

        // A server that can be reached but whose answer is not encrypted gives 9803.
        HttpServer plain = answering("not an encoded answer");
        AsyGlobalInfo.LocalTestHttpURL = "http://127.0.0.1:" + plain.getAddress().getPort() + "/CPPayWeb";
        try {
            assertEquals("9803", result(start(order("E5", "0005", "MUP"), "08")));
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void deviceIdPermission() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An empty android_id makes the activity ask for READ_PHONE_STATE to get a device id
        // instead.
        Settings.System.putString(app.getContentResolver(), "android_id", "");
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};

        MainActivity refused = start(order("D1", "0005", "MUP"), "08");
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // Drops the entry the start left among the activities started for result, so control later
        // finds the UnionPay Intent first.
        shadowOf(refused).getNextStartedActivityForResult();
        // A denied permission ends the start with 9808.
        refused.onRequestPermissionsResult(0, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("9808", result(refused));

        MainActivity granted = start(order("D2", "0005", "MUP"), "08");
        shadowOf(granted).getNextStartedActivityForResult();
        // The permission and an IMEI are set before the grant callback, which then reads the id
        // into terminalPhysicalNo and goes on to start the control.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
        granted.onRequestPermissionsResult(0, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(UPPayAssistEx.ACTION_PAY, control(granted).getAction());
        assertEquals("imei-1", CPGlobalInfo.terminalPhysicalNo);
    }
}
