/*
 * Hosts a payment desk page in a WebView, posts an encoded order request to the desk URL, and then
 * starts whichever payment channel the page picks. Page scripts call the "mobile" bridge. If a
 * transaction number is already held in CPGlobalInfo.TN, the bridge sends a Message through the
 * handler to handleMessage, which starts the UnionPay control, an SE pay type or the WeChat
 * helper. Otherwise the bridge rewrites the order JSON and runs an OrderTask with that same
 * handler. Results return through onActivityResult or pay callbacks, and success paths start a
 * QueryTask. Page callbacks track the current URL, count returns to the desk URL and show or hide
 * one shared progress dialog.
 */
package com.valbedor.mobilepayment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valbedor.mobilepayment.global.AsyGlobalInfo;
import com.valbedor.mobilepayment.global.CPGlobalInfo;
import com.valbedor.mobilepayment.other.OrderTask;
import com.valbedor.mobilepayment.other.PayCallback;
import com.valbedor.mobilepayment.other.QueryTask;
import com.valbedor.mobilepayment.other.StringUtils;
import com.valbedor.mobilepayment.other.WeChatPayHelper;
import com.valbedor.mobilepayment.utils.LogUtils;
import com.valbedor.mobilepayment.utils.Utils;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback because onCreate builds its handler with new Handler(this), so
 * messages posted from the JavaScript bridge are handled by handleMessage on the main thread.
 */
public class WebViewActivity extends Activity implements Handler.Callback
{
	private WebView webView;

	private Handler handler = null;

	/**
	 * Desk URL that postPayRequest posts to. onPageStarted and onKeyDown compare page URLs against
	 * it with equals, so a URL with an extra query string does not count as the desk page.
	 */
	private String payUrl = AsyGlobalInfo.httpURL + "/mpdesk!pay.ac";

	/**
	 * Last URL reported by onPageStarted. It starts empty, so a back press before any page has
	 * started is not taken as being on the desk page.
	 */
	private String currentUrl = "";

	/**
	 * Counts visits to payUrl. The first visit raises it to 1. Each later visit raises it to 2,
	 * starts a query and drops it back to 1, so every revisit after the first queries the status.
	 */
	private int redirectCount = 0;

	/**
	 * Set only in onCreate, when OrderTask.payResult already carries both a response code and a
	 * response message.
	 */
	private boolean hasPayInfo = false;

	/**
	 * 进度条
	 */
	public ProgressDialog progressDialog;

	/**
	 * Read from the launching intent; postPayRequest branches on it to decide what the mainMode
	 * entry holds.
	 */
	private String tranType; // 交易类型 0005直接调用控件，其他类型webview
	
	/**
	 * Also read from the intent; when not empty it replaces the default payMode for the union and
	 * "0001" transaction types in postPayRequest.
	 */
	private String payMode; // 支付方式

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name through Utils.getResourceId, so the layout
		// must contain a view named "web_view".
		setContentView(Utils.getResourceId(Utils.packageName, "layout",
				"activity_web_view"));

		// These extras must be read before postPayRequest runs further down, because the request
		// is built from tranType and payMode.
		Intent intent = getIntent();
		if(null != intent) {
			payMode = intent.getStringExtra("payMode");
			tranType = intent.getStringExtra("tranType");
		}
		
		if (null != OrderTask.payResult
				&& !StringUtils.isEmpty(OrderTask.payResult.getRespCode())
				&& !StringUtils.isEmpty(OrderTask.payResult.getRespMsg()))
		{
			// 说明没有正确调起了支付而返回,并且返回了返回码
			hasPayInfo = true;
		}

		// handler与调用它的线程（没指定线程对象，UI线程）相关联，并同步于此线程进行讯息的发送和处理。
		handler = new Handler(this);

		webView = findViewById(Utils.getResourceId(Utils.packageName,
				"id", "web_view"));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置js可用
		webSettings.setSupportZoom(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.requestFocus();

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		// Caching is turned off only above API 18, so on those versions each load of the desk page
		// goes to the network.
		if (Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT)
		{

			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		}
		/*
		 * android5.X 以上版本WebView混合模式HTTPS调用HTTP默认不支持，改为兼容模式：
		 * HTTP图片等仍可加载，HTTP脚本不能进入带支付接口的页面
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		// One dialog is shared by onPageStarted, onPageFinished, PictureDismissListener and
		// ProgressWebChromeClient; the last three only dismiss it.
		progressDialog = new ProgressDialog(this);

		// 请求获取TN
		postPayRequest();

		// Exposes PayJsInterface to page scripts as window.mobile. On API 17 and later, only its
		// @JavascriptInterface methods can be called from JavaScript.
		webView.addJavascriptInterface(new PayJsInterface(this), "mobile");
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				currentUrl = url;

				// Only an exact match counts. On the first desk load the count goes from 0 to 1,
				// which is not above 1, so the normal branch runs.
				if (payUrl.equals(url))
				{
					redirectCount++;
				}

				// Example: the count is 1, the desk URL loads again, the count becomes 2, a query
				// starts, and the count returns to 1.
				if (redirectCount > 1)
				{
					// 如果是第二次访问payUrl，说明手机点击了返回
					new QueryTask(WebViewActivity.this).execute();

					redirectCount--;
				} else
				{

					// The result page is detected by substring, so any URL containing this path
					// starts a status query, and no loading dialog is shown for it.
					if (url.contains("CTITS/service/showResultPage"))
					{
						// 检测到支付结果页，开始查询并返回给商户APP
						new QueryTask(WebViewActivity.this).execute();
					} else
					{
						// No dialog is shown once the activity is finishing, and none is shown
						// again while one is already up.
						if (!WebViewActivity.this.isFinishing()
								&& !progressDialog.isShowing())
						{
							progressDialog.setMessage("加载中,请稍后...");
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();
						}
					}

				}

			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
			{

				return super.shouldOverrideKeyEvent(view, event);

			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}

			@Override
			public void onLoadResource(WebView view, String url)
			{
				super.onLoadResource(view, url);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);

			}
		});

		webView.setWebChromeClient(new ProgressWebChromeClient());

		webView.setPictureListener(new PictureDismissListener());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed here and never walks WebView history. On the desk page, or once
		// openUnionPay has set CPGlobalInfo.tranType, it reports CODE_EXIT; on any other page it
		// reposts the order request, which reloads the desk.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (payUrl.equals(currentUrl)
					|| !StringUtils.isEmpty(CPGlobalInfo.tranType))
			{
				// 如果返回键点击时页面处于payUrl说明是第一次请求payUrl，防止用户通过物理键返回
				Utils.returnResultInfo(WebViewActivity.this, AsyGlobalInfo.CODE_EXIT, "中途退出", null);
			} else
			{
				postPayRequest();
			}
		} else
		{
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	protected void onDestroy()
	{
		// 尚未返回结果时才按中途退出返回
		if (Utils.resultInfo == null)
		{
			Utils.returnResultInfo(WebViewActivity.this, AsyGlobalInfo.CODE_EXIT, "中途退出", null);
		}
		
		super.onDestroy();
	}

	/**
	 * Request code passed to startActivityForResult in launchCmbApp. onActivityResult matches it
	 * first; all other codes go on to the pay_result parsing.
	 */
	final static int CMB_REQUEST_CODE = 100;

	/**
	 * 本方法用于接收从银联及招行APP返回的结果，并查询支付状态
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		if (requestCode == CMB_REQUEST_CODE)
		{
			try
			{
				// Waits one second on the calling thread before querying. If the wait is
				// interrupted, the code reports status unknown and skips the query.
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
				LogUtils.i("sleep被中断");
				Utils.returnResultInfo(WebViewActivity.this, AsyGlobalInfo.CODE_STATUS_UNKOWN,
						"状态未知，请到后台查询！", "");
				return;
			}
			// 支付消息通知code == requestCode
			new QueryTask(WebViewActivity.this).execute();

			return;
		}
		// Other request codes need a returned intent carrying "pay_result"; with no intent,
		// nothing is reported or queried.
		if (intent == null)
		{
			return;
		}
		String result = "";
		String msg = "支付状态未知，请到后台查询";
		Bundle bundle = intent.getExtras();
		// The value is compared case-insensitively with "success", "fail" and "cancel". Success
		// waits and then queries, fail reports a transaction failure, and cancel reposts the order
		// request to reload the desk. Any other value does nothing.
		String code = bundle.getString("pay_result");

		if (code.equalsIgnoreCase("success"))
		{
			try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
				LogUtils.i("sleep被中断");
				Utils.returnResultInfo(WebViewActivity.this, AsyGlobalInfo.CODE_STATUS_UNKOWN,
						"状态未知，请到后台查询！", result);
				return;
			}
			new QueryTask(WebViewActivity.this).execute();
		} else if (code.equalsIgnoreCase("fail"))
		{
			// The failure is reported only while the activity is not already finishing.
			if (!isFinishing())
			{
				Utils.returnResultInfo(WebViewActivity.this, AsyGlobalInfo.CODE_TRANSACTION_FAIL, msg, "");
			}
		} else if (code.equalsIgnoreCase("cancel"))
		{
			//回到最初订单页
			postPayRequest();
		}
	}

	/**
	 * Returns true only when the package manager finds the package named below;
	 * NameNotFoundException maps to false.
	 */
	private boolean isCmbAppInstalled()
	{
		PackageInfo info = null;
		try
		{
			info = getPackageManager().getPackageInfo("cmb.pb", 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			info = null;
		}
		if (info == null)
		{
			return false;
		} else
		{
			return true;
		}
	}
	/**
	 * 根据消息调起对应的支付控件
	 * 
	 * @param msg
	 */
	public boolean handleMessage(Message msg)
	{
		// A null or empty obj shows a retry alert and starts no payment. When obj is present, the
		// cast expects it to be a String.
		if (msg.obj == null || ((String) msg.obj).length() == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else
		{
			String real_TN = (String) msg.obj;
			// The channel mode is worked out once from CPGlobalInfo.mode and shared by every
			// launcher below.
			final String serverMode = getChannelMode();

		// msg.what picks the launcher, as set by openUnionPay from the payMode name. Any value
		// that matches no case falls to the default branch and starts the plain UnionPay control.
		switch (msg.what) {
			case CPGlobalInfo.PAYMODE_MUP_VALUE:
				startUnionPay(this, real_TN, serverMode);
				break;
			// The SE variants all go through startUnionPaySE and differ only in the sdkType string
			// passed.
			case CPGlobalInfo.PAYMODE_SAMSUNG_VALUE:
				// 三星支付
				startUnionPaySE(this, real_TN, serverMode, CPGlobalInfo.PAYMODE_SAMSUNG_TYPE);
				break;
			case CPGlobalInfo.PAYMODE_HUAWEI_VALUE:
				// 华为支付
				startUnionPaySE(this, real_TN, serverMode, CPGlobalInfo.PAYMODE_HUAWEI_TYPE);
				break;
			case CPGlobalInfo.PAYMODE_ZTE_VALUE:
				// 中兴支付
				startUnionPaySE(this, real_TN, serverMode, CPGlobalInfo.PAYMODE_ZTE_TYPE);
				break;

			case CPGlobalInfo.PAYMODE_MI_VALUE:
				// 小米支付
				startUnionPaySE(this, real_TN, serverMode, CPGlobalInfo.PAYMODE_MI_TYPE);
				break;
			case CPGlobalInfo.PAYMODE_MEIZU_VALUE:
				// 魅族支付
				startUnionPaySE(this, real_TN, serverMode, CPGlobalInfo.PAYMODE_MEIZU_TYPE);
				break;
			case CPGlobalInfo.PAYMODE_OPPO_VALUE:
				// OPPO支付
				startUnionPaySE(this, real_TN, serverMode, CPGlobalInfo.PAYMODE_OPPO_TYPE);
				break;
			case CPGlobalInfo.PAYMODE_LE_VALUE:
				// 乐视支付
				startUnionPaySE(this, real_TN, serverMode, CPGlobalInfo.PAYMODE_LE_TYPE);
				break;
			case CPGlobalInfo.PAYMODE_SMARTISAN_VALUE:
				// 锤子支付
				startUnionPaySE(this, real_TN, serverMode, CPGlobalInfo.PAYMODE_SMARTISAN_TYPE);
				break;
			case CPGlobalInfo.PAYMODE_VIVO_VALUE:
				// VIVO支付
				startUnionPaySE(this, real_TN, serverMode, CPGlobalInfo.PAYMODE_VIVO_TYPE);
				break;

			case CPGlobalInfo.PAYMODE_WX_VALUE: //微信支付
				// The helper is set up with the configured app id before each payment. Failure
				// codes 1 to 3 report a transaction failure with distinct messages, other codes
				// report nothing, and cancel reports CODE_EXIT.
				WeChatPayHelper.init(WebViewActivity.this, CPGlobalInfo.WX_APP_ID);
				WeChatPayHelper.getInstance().pay(real_TN, new PayCallback() {
					@Override
					public void onSuccess() {        //微信支付成功
						new QueryTask(WebViewActivity.this).execute();
					}

					@Override
					public void onFailure(int code) {
						switch (code){
							case 1:
								Utils.returnResultInfo(WebViewActivity.this,AsyGlobalInfo.CODE_TRANSACTION_FAIL,"微信支付失败,未安装微信或微信版本过低","");
								break;
							case 2:
								Utils.returnResultInfo(WebViewActivity.this,AsyGlobalInfo.CODE_TRANSACTION_FAIL,"微信支付失败,参数错误","");
								break;
							case 3:
								Utils.returnResultInfo(WebViewActivity.this,AsyGlobalInfo.CODE_TRANSACTION_FAIL,"微信支付失败","");
								break;
							default:
								break;
						}
					}

					@Override
					public void onCancel() {
						Utils.returnResultInfo(WebViewActivity.this,AsyGlobalInfo.CODE_EXIT,"用户取消了支付","");
					}
				});
				break;
			default:
				// mMode参数解释：
				// "00" - 启动银联正式环境
				// "01" - 连接银联测试环境
				startUnionPay(this, real_TN, serverMode);
				break;
			}

		}
		// Returning false lets Handler.dispatchMessage go on to Handler.handleMessage, which does
		// nothing in the base Handler class.
		return false;
	}

	/**
	 * 调用 银联SE支付（传入银联TN、环境及SE类型）
	 */
	public void startUnionPaySE(Activity act, String real_TN, String mode,
			String sdkType)
	{
		// The outcome of this launch comes back through onActivityResult as the pay_result extra.
		UPPayAssistEx.startSEPay(act, null, null, real_TN, mode, sdkType);
	}

	/**
	 * 调用 银联手机支付控件（传入银联TN及环境）
	 */
	public void startUnionPay(Activity act, String real_TN, String mode)
	{
		UPPayAssistEx.startPay(act, null, null, real_TN, mode);
	}

	/**
	 * 根据环境返回不同的银联开发调试接入代码
	 */
	private String getChannelMode()
	{
		String mode = "";

		// 判断Mode来定mode，如果当前MODE=00，直接布置给银联
		switch (CPGlobalInfo.mode)
		{
			case "00":
				mode = "00";
				break;
			case "01":
				mode = "01";
				break;
			case "02":
				mode = "01";
				break;
			case "03":
				mode = "01"; // 银联自己内部的环境sit不要求有区别的
				break;
			case "05": // KONA环境
				mode = "01";
				break;
			default:
				mode = "01";
				break;
		}

		return mode;
	}

	/**
	 * 发送请求
	 */
	private void postPayRequest()
	{
		// Builds {supportPayModes, orderInfo, osType} and runs it through Utils.encode. It strips
		// newlines, Base64-encodes the result with Utils.Base64Encode, and posts it to payUrl as
		// the form body reqParam=<value>.
		JSONObject reqContent = new JSONObject();
		try
		{
			JSONArray supportPayModes = new JSONArray();
			JSONObject mainMode = new JSONObject();
			JSONObject mupMode = new JSONObject();
			JSONObject hadMode = new JSONObject();
			JSONObject wxMode = new JSONObject(); // 微信支付方式

			JSONObject exitMode = new JSONObject();

			// A union tranType with a payMode gives only mainMode. Without a payMode, mainMode
			// uses hadPayMode when set, plus a MUP entry. Quick pay gives KJP, and "0001" gives
			// payMode or else FCP. Any other non-empty tranType leaves mainMode empty.
			if (!StringUtils.isEmpty(tranType))
			{
				if (CPGlobalInfo.TRAN_TYPE_UNION_PAY.equals(tranType))
				{
					// 欧派 微信特殊处理

					// 如果两个参数都不为空 则为非欧派支付
					if(!StringUtils.isEmpty(payMode)){
						// 主模式
						mainMode.put("tranType", tranType);
						mainMode.put("payMode", payMode);
					}else{
						
						if (!StringUtils.isEmpty(CPGlobalInfo.hadPayMode))
						{
							// 本地服务模式
							mainMode.put("tranType", tranType);
							mainMode.put("payMode", CPGlobalInfo.hadPayMode);

						}

						mupMode.put("tranType", tranType);
						mupMode.put("payMode", CPGlobalInfo.PAYMODE_MUP_NAME);
						supportPayModes.put(mupMode);

					}

				} else if (CPGlobalInfo.TRAN_TYPE_QUICK_PAY.equals(tranType))
				{
					mainMode.put("tranType", tranType);
					mainMode.put("payMode", "KJP");
				} else if ("0001".equals(tranType))
				{
					mainMode.put("tranType", tranType);
					if(!StringUtils.isEmpty(payMode)){
						//如果支付方式不为空 则走 该支付方式。
						mainMode.put("payMode", payMode);
					}else{
						mainMode.put("payMode", "FCP");
					}
				}
			} else
			{
				// With no tranType, quick pay with KJP is the main entry. Example: hadPayMode
				// empty and WX_APP_ID set give [mup, wx, main].
				mainMode.put("tranType", CPGlobalInfo.TRAN_TYPE_QUICK_PAY);
				mainMode.put("payMode", "KJP");

				// 本地服务默认添加银联控件模式
				mupMode.put("tranType", CPGlobalInfo.TRAN_TYPE_UNION_PAY);
				mupMode.put("payMode", CPGlobalInfo.PAYMODE_MUP_NAME);

				if (!StringUtils.isEmpty(CPGlobalInfo.hadPayMode))
				{
					// 本地服务模式
					hadMode.put("tranType", CPGlobalInfo.TRAN_TYPE_UNION_PAY);
					hadMode.put("payMode", CPGlobalInfo.hadPayMode);
					supportPayModes.put(hadMode);

				}
				supportPayModes.put(mupMode);

				// 添加微信
				// 如果 当前平台配置了微信参数则 微信支付方式添加
				if (!StringUtils.isEmpty(CPGlobalInfo.WX_APP_ID))
				{
					wxMode.put("tranType", CPGlobalInfo.TRAN_TYPE_UNION_PAY);
					wxMode.put("payMode", CPGlobalInfo.PAYMODE_WX_NAME);
					supportPayModes.put(wxMode);

				}

			}
			
			

			// mainMode is always appended last, even when it was never filled, in which case the
			// array ends with an empty object.
			supportPayModes.put(mainMode);
		

			reqContent.put("supportPayModes", supportPayModes);
			reqContent.put("orderInfo", CPGlobalInfo.orderInfo);
			reqContent.put("osType", "android");

			try
			{
				LogUtils.i("MPorder请求内容reqContent=[" + reqContent.toString() + "]");
				String enStr = Utils.encode(reqContent.toString());
				// Newlines from Utils.encode are removed before the second encoding, so they never
				// reach the posted value.
				String base64Str = Utils.Base64Encode(enStr.replaceAll(
						"\\n", ""));
				LogUtils.i("MPorder加密后的请求内容reqContent=[" + base64Str + "]");
				String sReqContent = "reqParam=" + base64Str;
				webView.postUrl(payUrl, EncodingUtils.getBytes(sReqContent,
						"UTF-8"));
			} catch (Exception e)
			{
				// Failures are only printed: nothing is posted, the WebView stays as it was, and
				// no result is reported.
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 供网页调用的JS接口
	 */
	class PayJsInterface
	{

		private Activity hostActivity;

		public PayJsInterface(Activity activity)
		{
			hostActivity = activity;
		}

		@JavascriptInterface
		public boolean openPersonalBank(String jsonRequestData)
		{
			if (isCmbAppInstalled())
			{
				launchCmbApp(jsonRequestData);
				return true;
			} else
			{
				return false;
			}
		}

		private void launchCmbApp(String jsonRequestData)
		{
			// 拼接拉起招行APP的url
			final String CMBEUserPayUrl = "cmbmobilebank://CMBLS/FunctionJump?"
					+ "action=gofuncid"
					+ "&funcid=200015"
					+ "&serverid=CMBEUserPay"
					+ "&requesttype=post"
					+ "&cmb_app_trans_parms_start=here" // 这个必须有
					+ "&charset=utf-8"
					+ "&jsonRequestData=" + jsonRequestData;

			try
			{
				Intent intent = new Intent();
				intent.setData(Uri.parse(CMBEUserPayUrl));
				intent.setAction("android.intent.action.VIEW");
				// Launching with CMB_REQUEST_CODE routes the return to the wait-and-query branch
				// of onActivityResult. If no activity can handle the URI, the exception is only
				// logged.
				startActivityForResult(intent, CMB_REQUEST_CODE);
			} catch (Exception e)
			{
				Log.d("WebViewActivity", "Exception", e);
			}
		}

		@JavascriptInterface
		public void openUnionPay(String tranType, String payMode)
		{
			

			// Bridge methods run on a WebView thread, so a direct launch is passed through the
			// handler to reach the main thread. It needs a held TN and the union tranType. With an
			// empty payMode, the message is obtained but never sent, so nothing happens.
			if (!StringUtils.isEmpty(CPGlobalInfo.TN) && CPGlobalInfo.TRAN_TYPE_UNION_PAY.equals(tranType))
			{
				// 获取计算后的TN 此处直接调用控件后不需要传给后台进行计算
				Message msg = handler.obtainMessage();
				msg.obj = CPGlobalInfo.TN;
				if (!Utils.isEmpty(payMode)) {


				if (CPGlobalInfo.PAYMODE_MUP_NAME.equals(payMode))
				{
					// 银联原生控件
					msg.what = CPGlobalInfo.PAYMODE_MUP_VALUE;
				}else if(CPGlobalInfo.PAYMODE_SAMSUNG_NAME.equals(payMode)){ //三星支付
					msg.what = CPGlobalInfo.PAYMODE_SAMSUNG_VALUE;
				}else if(CPGlobalInfo.PAYMODE_HUAWEI_NAME.equals(payMode)){ //华为支付
					msg.what = CPGlobalInfo.PAYMODE_HUAWEI_VALUE;
				}else if(CPGlobalInfo.PAYMODE_ZTE_NAME.equals(payMode)){ //中兴支付
					msg.what = CPGlobalInfo.PAYMODE_ZTE_VALUE;
				}else if(CPGlobalInfo.PAYMODE_MI_NAME.equals(payMode)){ //小米支付
					msg.what = CPGlobalInfo.PAYMODE_MI_VALUE;
				}else if(CPGlobalInfo.PAYMODE_MEIZU_NAME.equals(payMode)){ //魅族支付
					msg.what = CPGlobalInfo.PAYMODE_MEIZU_VALUE;
				}else if(CPGlobalInfo.PAYMODE_LE_NAME.equals(payMode)){ //乐视支付
					msg.what = CPGlobalInfo.PAYMODE_LE_VALUE;
				}else if(CPGlobalInfo.PAYMODE_SMARTISAN_NAME.equals(payMode)){ //锤子支付
					msg.what = CPGlobalInfo.PAYMODE_SMARTISAN_VALUE;
				}else if(CPGlobalInfo.PAYMODE_VIVO_NAME.equals(payMode)){ //VIVO支付
					msg.what = CPGlobalInfo.PAYMODE_VIVO_VALUE;
				}else if(CPGlobalInfo.PAYMODE_OPPO_NAME.equals(payMode)){ //OPPO支付
					msg.what = CPGlobalInfo.PAYMODE_OPPO_VALUE;
				}else if(CPGlobalInfo.PAYMODE_WX_NAME.equals(payMode)){ //微信支付
					msg.what = CPGlobalInfo.PAYMODE_WX_VALUE;
				}



				handler.sendMessage(msg);
				}
				
			} else
			{
				// 其他模式 走正常请求服务
				JSONObject riskObject = new JSONObject();
				try
				{
					// Builds {"PayMode": payMode}. Base64.DEFAULT inserts line breaks, which are
					// stripped before the result is stored as CPGlobalInfo.riskData.
					riskObject.put("PayMode", payMode);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				try
				{
					CPGlobalInfo.riskData = Base64.encodeToString(riskObject
							.toString().getBytes("utf-8"), Base64.DEFAULT)
							.replaceAll("\\n", "");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				// 更新新的riskData
				try
				{
					// 把当前风控数据和交易类型数据更新

					JSONObject orderObj = new JSONObject(CPGlobalInfo.orderJson);

					// putOpt skips null values, so removing the keys first means a null tranType
					// or riskData leaves the key absent instead of keeping the old one.
					orderObj.remove("RiskData"); // 移除旧的
					orderObj.remove("TranType"); // 移除旧的
					orderObj.putOpt("RiskData", CPGlobalInfo.riskData); // 添加新的
					orderObj.putOpt("TranType", tranType); // 添加新的

					String orderInfoJson = orderObj.toString();
					try
					{
						// The re-encoded order replaces CPGlobalInfo.orderInfo, which
						// postPayRequest sends on its next call.
						CPGlobalInfo.orderInfo = Base64.encodeToString(
								orderInfoJson.getBytes("utf-8"),
								Base64.DEFAULT).replaceAll("\\n", "");
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}

				} catch (JSONException e)
				{
					// If orderJson fails to parse, orderInfo stays as it was, but the globals are
					// still updated and OrderTask still runs.
					e.printStackTrace();
				}

				// 更新到全局变量
				CPGlobalInfo.payMode = payMode;
				// Once tranType is set here, onKeyDown treats back as exit on every page.
				CPGlobalInfo.tranType = tranType;

				// 其他模式走正常服务流程
				new OrderTask(WebViewActivity.this, handler, 0).execute();
			}

		}

		@JavascriptInterface
		public void backToApp()
		{
			// Finishing leads to onDestroy, which reports CODE_EXIT if no result has been set yet.
			WebViewActivity.this.finish();

		}

	}

	/**
	 * WebView加载回调
	 */
	class PictureDismissListener implements WebView.PictureListener
	{
		@Override
		public void onNewPicture(final WebView view, final Picture picture)
		{

			// Runs on each new picture drawn, so the dialog can close before the page has fully
			// loaded.
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

		}
	}

	/**
	 * WebView进度条处理
	 */
	class ProgressWebChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{

			super.onProgressChanged(view, newProgress);

			// Dismisses only when progress reaches 100; lower progress values leave the dialog
			// showing.
			if (newProgress == 100 && progressDialog != null
					&& progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

		}
	}

}
