/*
 * Receives the WeChat payment result that the SDK sends to this activity and passes the result
 * code to the shared WeChatPayHelper instance. Both onCreate and onNewIntent hand the intent to
 * the helper's API, which calls back onReq or onResp here. onResp reports payment responses and
 * then closes the screen.
 */
package com.valbedor.mobilepayment.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valbedor.mobilepayment.other.WeChatPayHelper;
import com.valbedor.mobilepayment.utils.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getResourceId(Utils.packageName, "layout", "valbedor_initialize_main"));
        // Without a helper there is no API to read the intent, so the activity closes at once.
        if (WeChatPayHelper.getInstance() != null) {
            WeChatPayHelper.getInstance().getApi().handleIntent(getIntent(), this);
        } else {
            // 没有实例时直接关闭
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return this intent rather than the one that started
        // the activity.
        setIntent(intent);
        if (WeChatPayHelper.getInstance() != null) {
            WeChatPayHelper.getInstance().getApi().handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only payment responses are handled; other response types leave the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && WeChatPayHelper.getInstance() != null) {
            if (baseResp.errStr != null) {
                Log.d("微信支付", "errstr="+baseResp.errStr);
            }
            WeChatPayHelper.getInstance().onPayResult(baseResp.errCode, this);
            finish();
        }
    }
}
