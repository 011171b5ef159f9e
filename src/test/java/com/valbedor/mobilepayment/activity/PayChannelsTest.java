/*
 * Checks how MainActivity routes an order by the PayMode in its RiskData. An SE wallet pay mode
 * starts UnionPay SE pay. WeChat pay depends on the AppId in TranReserved and on answers given to
 * WXPayCallbackActivity.
 */
package com.valbedor.mobilepayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayAssistEx;
import com.valbedor.mobilepayment.PluginTestBase;
import com.valbedor.mobilepayment.global.CPGlobalInfo;
import com.valbedor.mobilepayment.wxapi.WXPayCallbackActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest extends PluginTestBase {

    @Test
    public void seWalletOrderStartsSePayWithItsCode() throws Exception {
        // Setting seType makes getSEPayInfo report a wallet of type 04, which the SE pay start
        // passes on.
        UPPayAssistEx.seType = "04";
        MainActivity activity = start(order("SE1", "0005", "HWP"), "08");
        assertEquals("HWP", CPGlobalInfo.hadPayMode);
        assertEquals("04", control(activity).getStringExtra("seType"));
    }

    private static MainActivity weChatOrder(String merOrderNo) throws Exception {
        return start(new JSONObject(order(merOrderNo, "0005", "WXP")).put("TranReserved", "{\"AppId\":\"wx0001\"}").toString(), "08");
    }

    /** WeChat's pay answer, as its SDK hands it to the callback activity. */
    private static WXPayCallbackActivity weChatAnswers(int errCode) {
        // A fresh callback activity takes the answer through onResp and finishes at once.
        WXPayCallbackActivity callback = Robolectric.buildActivity(WXPayCallbackActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        callback.onResp(resp);
        assertTrue(callback.isFinishing());
        return callback;
    }

    @Test
    public void weChatOrderWithoutWeChatReturns9891() throws Exception {
        // With no WeChat app in the test environment, the order fails at once with 9891 and a
        // description saying WeChat is not installed.
        MainActivity activity = weChatOrder("WX1");
        assertEquals("9891", result(activity));
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("respDesc").contains("未安装微信"));
    }

    @Test
    public void weChatAnswerReachesThePayCallback() throws Exception {
        // Each main activity has already answered 9891 for lack of WeChat, and the callback's
        // answer then replaces its result. An errCode of -1 gives a failure description, -2 gives
        // 9802, and 0 shows a dialog that queries the pay result.
        MainActivity failed = weChatOrder("WX2");
        result(failed);
        weChatAnswers(-1);
        assertEquals("微信支付失败", shadowOf(failed).getResultIntent().getStringExtra("respDesc"));

        MainActivity cancelled = weChatOrder("WX3");
        result(cancelled);
        weChatAnswers(-2);
        assertEquals("9802", shadowOf(cancelled).getResultIntent().getStringExtra("respCode"));

        MainActivity paid = weChatOrder("WX4");
        result(paid);
        weChatAnswers(0);
        ProgressDialog querying = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在获取支付结果", shadowOf(querying).getMessage());
        runUntil(() -> !querying.isShowing());
    }
}
