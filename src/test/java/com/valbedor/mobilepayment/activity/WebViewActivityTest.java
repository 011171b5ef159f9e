/*
 * Tests the cashier page that MainActivity hands an order to when the order carries no RiskData
 * pay mode. The main activity finishes without a result and forwards the result duty, so the
 * cashier's answer reaches the merchant app directly. A shadow WebView keeps the last postUrl
 * call, and the tests decode its reqParam field to see which pay modes are offered. The page's
 * JavaScript bridge, registered as mobile, is then called directly to pick UnionPay or a bank app.
 */
package com.valbedor.mobilepayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.unionpay.UPPayAssistEx;
import com.valbedor.mobilepayment.PluginTestBase;
import com.valbedor.mobilepayment.R;
import com.valbedor.mobilepayment.global.AsyGlobalInfo;
import com.valbedor.mobilepayment.global.CPGlobalInfo;
import com.valbedor.mobilepayment.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.PostRecordingWebView.class)
public class WebViewActivityTest extends PluginTestBase {

    /** Keeps what the cashier page is posted, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Static, so each post overwrites the last; tests set data to null to tell whether a new
         * post happened.
         */
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostRecordingWebView.url = url;
            PostRecordingWebView.data = postData;
        }
    }

    /**
     * Controller of the latest cashier, kept so a test can destroy it.
     */
    private ActivityController<WebViewActivity> shown;

    /** Starts the plug-in with the order and opens the cashier that it hands on to. */
    private WebViewActivity cashier(String orderJson) throws Exception {
        MainActivity main = start(orderJson, "08");
        runUntil(main::isFinishing);
        // The forward flag and the absent result show that the main activity passes its answer
        // duty to the cashier.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertNull(shadowOf(main).getResultIntent());
        shown = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        return shown.get();
    }

    /** The pay modes of the last reqParam posted to the cashier, as tranType/payMode. */
    private List<String> postedPayModes() throws Exception {
        assertEquals(server.url() + "/mpdesk!pay.ac", PostRecordingWebView.url);
        String body = new String(PostRecordingWebView.data, StandardCharsets.UTF_8);
        // The body is reqParam= (9 characters) followed by Base64 of the encoded message. Two
        // layers are undone: the outer Base64 here, then Utils.decode, which puts the JSON into
        // netResult.
        assertTrue(body.startsWith("reqParam="));
        assertTrue(Utils.decode(new String(Base64.decode(body.substring(9), Base64.DEFAULT), StandardCharsets.UTF_8)));
        JSONObject reqParam = new JSONObject(AsyGlobalInfo.netResult);
        assertEquals(CPGlobalInfo.orderInfo, reqParam.getString("orderInfo"));
        assertEquals("android", reqParam.getString("osType"));
        JSONArray modes = reqParam.getJSONArray("supportPayModes");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < modes.length(); i++) {
            // Each offered mode becomes tranType/payMode, for example 0004/KJP.
            list.add(modes.getJSONObject(i).optString("tranType") + "/" + modes.getJSONObject(i).optString("payMode"));
        }
        return list;
    }

    private static Object page(Activity cashier) {
        return shadowOf((WebView) cashier.findViewById(R.id.web_view)).getJavascriptInterface("mobile");
    }

    @Test
    public void cashierOffersThePayModes() throws Exception {
        // With an SE wallet reported and a WeChat AppId given, four modes are offered, the SE
        // wallet's first and the 0004 mode last.
        UPPayAssistEx.seType = "04";
        String order = new JSONObject(order("W1", "", null)).put("TranReserved", "{\"AppId\":\"wx0001\"}").toString();
        WebView page = cashier(order).findViewById(R.id.web_view);
        assertEquals(Arrays.asList("0005/HWP", "0005/MUP", "0005/WXP", "0004/KJP"), postedPayModes());
        // plain-http scripts can't reach the page that holds the pay bridge
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());

        // TranType 0005 with no RiskData pay mode also goes to the cashier, which still offers
        // UnionPay.
        cashier(order("W2", "0005", null));
        assertTrue(postedPayModes().contains("0005/MUP"));
    }

    @Test
    public void openUnionPayPlacesTheOrderThenReusesItsTn() throws Exception {
        WebViewActivity cashier = cashier(order("W3", "", null));
        WebViewActivity.PayJsInterface page = (WebViewActivity.PayJsInterface) page(cashier);

        // The first pick places the order, which gives a TN, and stores the chosen pay mode as
        // Base64 JSON in riskData.
        page.openUnionPay("0005", "MUP");
        Intent control = control(cashier);
        assertEquals(CPGlobalInfo.TN, control.getStringExtra("tn"));
        assertEquals("{\"PayMode\":\"MUP\"}", new String(Base64.decode(CPGlobalInfo.riskData, Base64.DEFAULT)));

        PostRecordingWebView.data = null;
        // A cancel inside the cashier re-posts the pay page instead of answering the merchant.
        answerControl(cashier, control, "cancel");
        assertNotNull(PostRecordingWebView.data);
        assertFalse(cashier.isFinishing());

        String tn = CPGlobalInfo.TN;
        // A second pick reuses the TN from the first rather than placing the order again.
        page.openUnionPay("0005", "MUP");
        control = control(cashier);
        assertEquals(tn, control.getStringExtra("tn"));
        server.markPaid("W3");
        answerControl(cashier, control, "success");
        assertEquals("0000", result(cashier));
    }

    @Test
    public void controlFailInCashierReturns9891() throws Exception {
        WebViewActivity cashier = cashier(order("W4", "", null));
        ((WebViewActivity.PayJsInterface) page(cashier)).openUnionPay("0005", "MUP");
        // A control fail inside the cashier is answered at once with 9891.
        answerControl(cashier, control(cashier), "fail");
        assertEquals("9891", result(cashier));
    }

    @Test
    public void personalBankAppAnswerStartsAQuery() throws Exception {
        WebViewActivity cashier = cashier(order("W5", "", null));
        WebViewActivity.PayJsInterface page = (WebViewActivity.PayJsInterface) page(cashier);
        // Without the bank app installed, the bridge reports false.
        assertFalse(page.openPersonalBank("{}"));

        PackageInfo cmb = new PackageInfo();
        cmb.packageName = "cmb.pb";
        // Installing package cmb.pb lets the bridge open the bank app through a cmbmobilebank URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cmb);
        assertTrue(page.openPersonalBank("{}"));
        Intent bank = shadowOf(cashier).getNextStartedActivityForResult().intent;
        assertEquals("cmbmobilebank", bank.getData().getScheme());

        server.markPaid("W5");
        // The bank app's result, even with null data, starts a query that returns 0000 for the
        // paid order.
        shadowOf(cashier).receiveResult(bank, Activity.RESULT_OK, null);
        assertEquals("0000", result(cashier));
    }

    @Test
    public void resultPageQueriesAndBackKeyReturns9802() throws Exception {
        WebViewActivity paid = cashier(order("W6", "", null));
        WebView webView = paid.findViewById(R.id.web_view);
        server.markPaid("W6");
        // Starting to load the result page triggers the query, and destroying the cashier
        // afterwards leaves the answer 0000 in place.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, server.url() + "/CTITS/service/showResultPage", null);
        assertEquals("0000", result(paid));
        shown.destroy();
        assertEquals("0000", result(paid));

        WebViewActivity left = cashier(order("W7", "", null));
        webView = left.findViewById(R.id.web_view);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, server.url() + "/mpdesk!pay.ac", null);
        PostRecordingWebView.data = null;
        // Keys other than back are not handled and post nothing.
        assertFalse(left.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(PostRecordingWebView.data);
        // Back on the pay page answers 9802.
        left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("9802", result(left));
    }
}
