/*
 * Sends the order request and turns the reply into the next payment step. The constructor builds
 * an MPOrder.Req XML whose content depends on signFlag, then encodes it. onPreExecute shows a
 * progress dialog, and doInBackground posts the request, polls AsyGlobalInfo.netResult, then
 * decodes and parses the reply in mode 2 into a ResultInfo and the static payResult. On the UI
 * thread, handleOrderResult clears netResult and dismisses the dialog. On success it either sends
 * a Message to the handler naming the payment mode or opens WebViewActivity and finishes this
 * activity; any other outcome goes to Utils.returnResultInfo.
 */
package com.valbedor.mobilepayment.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valbedor.mobilepayment.activity.WebViewActivity;
import com.valbedor.mobilepayment.global.AsyGlobalInfo;
import com.valbedor.mobilepayment.global.CPGlobalInfo;
import com.valbedor.mobilepayment.other.PaymentModels.PayInfo;
import com.valbedor.mobilepayment.other.PaymentModels.ResultInfo;
import com.valbedor.mobilepayment.utils.LogUtils;
import com.valbedor.mobilepayment.utils.Utils;

import java.io.StringReader;

public class OrderTask extends AsyncTask<Integer, Integer, ResultInfo> {
	private int signFlag = 0;//下单还是验签标示，1为验签

	ProgressDialog progressDialog;
	Activity activity;
	Handler handler;
	String reqContent = "";

	public OrderTask(Activity a, Handler h, int flag) {
		activity = a;
		handler = h;
		signFlag = flag;

		progressDialog = new ProgressDialog(activity);
		// Flag 0 includes the payMode element from CPGlobalInfo. Any other flag, such as the 1
		// that InitTask passes, leaves payMode out. Both forms put the same fixed string in
		// version and osVersion.
		if (flag == 0) {
			reqContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "<CpPay application=\"MPOrder.Req\" version=\"" + "20161209" + "\" pluginVersion=\"" + CPGlobalInfo.configVersion + "\" terminalModel=\""
					+ CPGlobalInfo.terminalModel + "\" terminalOs=\"" + CPGlobalInfo.terminalOs + "\" pluginSerialNo=\"" + CPGlobalInfo.pluginSerialNo + "\" terminalPhysicalNo=\""
					+ CPGlobalInfo.terminalPhysicalNo + "\">"
					+ "<osVersion>" + "20161209" + "</osVersion>" + "<orderInfo>" + CPGlobalInfo.orderInfo + "</orderInfo>" + "<payMode>" + CPGlobalInfo.payMode + "</payMode>" + "<signFlag>" + signFlag
					+ "</signFlag>" + "<deviceId>" + CPGlobalInfo.deviceId + "</deviceId>" + "</CpPay>";
		} else {
			reqContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "<CpPay application=\"MPOrder.Req\" version=\"" + "20161209" + "\" pluginVersion=\"" + CPGlobalInfo.configVersion + "\" terminalModel=\""
					+ CPGlobalInfo.terminalModel + "\" terminalOs=\"" + CPGlobalInfo.terminalOs + "\" pluginSerialNo=\"" + CPGlobalInfo.pluginSerialNo + "\" terminalPhysicalNo=\""
					+ CPGlobalInfo.terminalPhysicalNo + "\">"
					+ "<osVersion>" + "20161209" + "</osVersion>" + "<orderInfo>" + CPGlobalInfo.orderInfo + "</orderInfo>" + "<signFlag>" + signFlag + "</signFlag>" + "<deviceId>" + CPGlobalInfo.deviceId
					+ "</deviceId>" + "</CpPay>";
		}
		try {
			LogUtils.i("MPorder请求内容" + "reqContent=[" + reqContent + "]");
			// Newlines are stripped from the encoded text before sending. If encoding throws, the
			// plain XML is kept as the body.
			reqContent = Utils.encode(reqContent).replaceAll("\\n", "");
			LogUtils.i("MPorder加密后的请求内容" + "reqContent=[" + reqContent + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog stays up for the whole request and is dismissed first thing in
		// handleOrderResult. Tapping outside it does not close it.
		progressDialog.setMessage("正在下单");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	protected ResultInfo requestOrder(Integer... params) {
		HttpRequestTask httpRequestTask = Utils.getHttpTask(AsyGlobalInfo.httpURL + "/payServer", reqContent);
		AsyGlobalInfo.taskExecutor = new TaskExecutor(activity);
		AsyGlobalInfo.currentHttpTask = httpRequestTask;
		AsyGlobalInfo.taskExecutor.submit(httpRequestTask);

		int count = 0;
		// This uses the same 300 ms polling as requestInit but allows up to 301 sleeps, about 90.3
		// s, before giving up with null.
		while (AsyGlobalInfo.netResult == null) {

			if (AsyGlobalInfo.currentHttpTask == null) {
				return null;
			}
			try {
				if (count > 300) {
					break;
				} else {
					count++;
					Thread.sleep(300);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (AsyGlobalInfo.netResult == null) {
			return null;
		}
		if (AsyGlobalInfo.netResult != null) {
			LogUtils.i("MUPorder返回结果" + "netResult=[" + AsyGlobalInfo.netResult + "]");
			// A false decode clears netResult and returns an empty ResultInfo. handleOrderResult
			// then falls back to the global respCode and respDesc, or to the order-add failure
			// code when those are empty.
			boolean resultFlag = Utils.decode(AsyGlobalInfo.netResult);
			if (!resultFlag) {
				AsyGlobalInfo.netResult = null;
				LogUtils.i("AsyGlobalInfo.respDesc = [" + AsyGlobalInfo.respDesc + "]");
				return new PaymentModels().new ResultInfo();
			}
		}
		LogUtils.i("解析后=[" + AsyGlobalInfo.netResult + "]");
		XmlConfigParser parser = new XmlConfigParser();
		try {
			// Mode 2 makes the parser yield PayInfo. Any exception while parsing returns null, so
			// handleOrderResult reports a malformed reply as a timeout, just like a missing one.
			parser.setMode(2);
			parser.parse(new StringReader(AsyGlobalInfo.netResult));
			payResult = parser.getPayInfo();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return parser.getResultInfo();
	}

	/**
	 * Set in requestOrder and read by handleOrderResult only on the success branch, for payMode,
	 * tn, tranType and channelOrderInfo.
	 */
	public static PayInfo payResult;

	protected void handleOrderResult(ResultInfo resultInfo) {
		// netResult is cleared before anything else so that the next task's polling loop waits for
		// its own reply and does not see this one.
		AsyGlobalInfo.netResult = null;
		progressDialog.dismiss();
		Intent intent;
		if (resultInfo == null) {
			if (!activity.isFinishing()) {
				Utils.returnResultInfo(activity, AsyGlobalInfo.CODE_TIME_OUT, "网络链接超时", "");
			}
		} else {
			if (resultInfo.getRespCode() != null && !resultInfo.getRespCode().equals("")) {
				if (resultInfo.getRespCode().equals(AsyGlobalInfo.CODE_TRANSACTION_SUCCESS)) {
					String payMode = payResult.getPayMode();
					String tn = payResult.getTn();
					String tranType = payResult.getTranType();
					String channelOrderInfo = payResult.getChannelOrderInfo();
					Message message = handler.obtainMessage();
					// The message carries tn, or channelOrderInfo when StringUtils.isEmpty(tn) is
					// true.
					message.obj = StringUtils.isEmpty(tn) ? channelOrderInfo : tn;
					if (signFlag == 1) {
					// 如果为验签，则返回时需要拿支付结果中返回的交易方式和支付通道
				} else {
						// 否则，则拿初始请求时的交易方式和支付通道
						tranType = CPGlobalInfo.tranType;
						payMode = CPGlobalInfo.payMode;
				}
					// When tranType equals TRAN_TYPE_UNION_PAY and payMode is non-empty, the
					// message goes to the handler with what taken from the matching
					// PAYMODE_*_VALUE. An empty tranType, any other tranType, or an empty payMode
					// opens WebViewActivity instead. A payMode that matches no known name is still
					// sent, with what left as obtainMessage gave it.
					if (!Utils.isEmpty(tranType)) {
						if (CPGlobalInfo.TRAN_TYPE_UNION_PAY.equals(tranType)) {
							if (!Utils.isEmpty(payMode)) {
								if (CPGlobalInfo.PAYMODE_MUP_NAME.equals(payMode)) {
									message.what = CPGlobalInfo.PAYMODE_MUP_VALUE;
								} else if (CPGlobalInfo.PAYMODE_ZTE_NAME.equals(payMode)) {
									message.what = CPGlobalInfo.PAYMODE_ZTE_VALUE;
								} else if (CPGlobalInfo.PAYMODE_OPPO_NAME.equals(payMode)) {
									message.what = CPGlobalInfo.PAYMODE_OPPO_VALUE;
								} else if (CPGlobalInfo.PAYMODE_MI_NAME.equals(payMode)) {
									message.what = CPGlobalInfo.PAYMODE_MI_VALUE;
								} else if (CPGlobalInfo.PAYMODE_MEIZU_NAME.equals(payMode)) {
									message.what = CPGlobalInfo.PAYMODE_MEIZU_VALUE;
								} else if (CPGlobalInfo.PAYMODE_LE_NAME.equals(payMode)) {
									message.what = CPGlobalInfo.PAYMODE_LE_VALUE;
								} else if (CPGlobalInfo.PAYMODE_SMARTISAN_NAME.equals(payMode)) {
									message.what = CPGlobalInfo.PAYMODE_SMARTISAN_VALUE;
								} else if (CPGlobalInfo.PAYMODE_VIVO_NAME.equals(payMode)) {
									message.what = CPGlobalInfo.PAYMODE_VIVO_VALUE;
								} else if (CPGlobalInfo.PAYMODE_SAMSUNG_NAME.equals(payMode)) {
									message.what = CPGlobalInfo.PAYMODE_SAMSUNG_VALUE;
								} else if (CPGlobalInfo.PAYMODE_HUAWEI_NAME.equals(payMode)) {
									message.what = CPGlobalInfo.PAYMODE_HUAWEI_VALUE;
								} else if (CPGlobalInfo.PAYMODE_WX_NAME.equals(payMode)) {
									message.what = CPGlobalInfo.PAYMODE_WX_VALUE;
								}
								handler.sendMessage(message);
							} else {
								// 外接H5
								intent = new Intent(activity, WebViewActivity.class);
								// FLAG_ACTIVITY_FORWARD_RESULT together with finish() passes the
								// result that WebViewActivity sets back to whichever activity
								// started this one.
								intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
								intent.putExtra("tn", tn);
								intent.putExtra("tranType", tranType);
								intent.putExtra("payMode", payMode);
								activity.startActivity(intent);
								activity.finish();
							}
						} else {
							// 外接H5
							intent = new Intent(activity, WebViewActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
							intent.putExtra("tn", tn);
							intent.putExtra("tranType", tranType);
							intent.putExtra("payMode", payMode);
							activity.startActivity(intent);
							activity.finish();
						}
					} else {
						// 外接H5
						intent = new Intent(activity, WebViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						intent.putExtra("tn", tn);
						intent.putExtra("tranType", tranType);
						intent.putExtra("payMode", payMode);
						activity.startActivity(intent);
						activity.finish();
					}
				} else if (resultInfo.getRespCode().equals("2000")) {

					// Reply code 2000 also opens WebViewActivity, but with empty tranType and
					// payMode and no tn extra.
					intent = new Intent(activity, WebViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					intent.putExtra("tranType", "");
					intent.putExtra("payMode", "");
					activity.startActivity(intent);
					activity.finish();
				} else {
					// Any other code is returned with the server's respDesc appended to the
					// order-verification failure text.
					Utils.returnResultInfo(activity, resultInfo.getRespCode(), "订单验证失败，" + resultInfo.getRespDesc(), "");
				}
			} else if (AsyGlobalInfo.respCode != null && !AsyGlobalInfo.respCode.equals("")) {
				// This branch is reached when the result has no respCode, for example the empty
				// ResultInfo from a failed decode, so the global code set elsewhere is reported
				// instead.
				if (!activity.isFinishing()) {
					Utils.returnResultInfo(activity, AsyGlobalInfo.respCode, AsyGlobalInfo.respDesc, "");
			}
			} else {
				if (!activity.isFinishing()) {
					Utils.returnResultInfo(activity, AsyGlobalInfo.CODE_ORDER_ADD_FAIL, "下单失败", "");
				}
			}
		}
	}

	@Override
	protected ResultInfo doInBackground(Integer... params) {
		return requestOrder(params);
	}

	@Override
	protected void onPostExecute(ResultInfo result) {
		handleOrderResult(result);
	}
}
