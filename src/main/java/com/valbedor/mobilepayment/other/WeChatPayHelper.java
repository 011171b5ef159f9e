/*
 * Sends WeChat payment requests through the open SDK and reports the outcome to one PayCallback.
 * pay checks that WeChat is installed and recent enough, parses the order JSON and sends a PayReq.
 * The callback is kept until onPayResult maps the returned code to success, failure or cancel. A
 * single shared instance is made by init and read by getInstance.
 */
package com.valbedor.mobilepayment.other;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayHelper {
    private static WeChatPayHelper instance;

    private IWXAPI api;
    private PayCallback callback;
    private String payJson;

    public WeChatPayHelper(Context context, String appId){
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    /**
     * Only the first call creates the instance; later calls, even with another appId, are ignored,
     * and getInstance returns null until init has run.
     */
    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WeChatPayHelper(context, appId);
        }
    }

    public static WeChatPayHelper getInstance() {
        return instance;
    }

    public IWXAPI getApi(){
        return api;
    }

    /**
     * Failure codes: 1 when WeChat is missing or too old, 2 when the JSON will not parse or a
     * required field is empty. A new call replaces any callback still waiting for a result.
     */
    public void pay(String json, PayCallback callback){
        this.payJson = json;
        this.callback = callback;
        // 判断是否支持微信支付
        if(!isWeChatSupported()){
            if (this.callback != null)
                this.callback.onFailure(1);
            return;
        }
        // 解析json
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(payJson);
        } catch (JSONException e) {
            e.printStackTrace();
            if (this.callback != null)
                this.callback.onFailure(2);
            return;
        }
        // 检查字段缺失
        if (TextUtils.isEmpty(jObj.optString("appId"))
                || TextUtils.isEmpty(jObj.optString("partnerId"))
                || TextUtils.isEmpty(jObj.optString("prepayId"))
                || TextUtils.isEmpty(jObj.optString("package"))
                || TextUtils.isEmpty(jObj.optString("nonceStr"))
                || TextUtils.isEmpty(jObj.optString("timeStamp"))
                || TextUtils.isEmpty(jObj.optString("paySign")) ) {
            // 参数错误
            if (this.callback != null)
                this.callback.onFailure(2);
            return;
        }
        // optString yields "" for a missing key, so the check above also catches absent fields;
        // the JSON key package feeds packageValue and paySign feeds sign.
        PayReq req = new PayReq();
        req.appId = jObj.optString("appId");
        req.partnerId = jObj.optString("partnerId");
        req.prepayId = jObj.optString("prepayId");
        req.packageValue = jObj.optString("package");
        req.nonceStr = jObj.optString("nonceStr");
        req.timeStamp = jObj.optString("timeStamp");
        req.sign = jObj.optString("paySign");
        api.sendReq(req);
    }

    /**
     * The callback is used once and then dropped. Codes other than OK, ERR_COMM and
     * ERR_USER_CANCEL clear it without any call, and ERR_COMM becomes failure 3.
     */
    public void onPayResult(int code, Context context){
        if(callback == null)
            return;
        if(code == BaseResp.ErrCode.ERR_OK)
            callback.onSuccess();
        else if (code == BaseResp.ErrCode.ERR_COMM){
            callback.onFailure(3);
        }else if (code == BaseResp.ErrCode.ERR_USER_CANCEL){
            callback.onCancel();
        }
        callback = null;
    }

    private boolean isWeChatSupported(){
        // 支持微信支付所需的最低接口版本
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

}
