/*
 * Serves as the entry screen of a payment plug-in: onCreate reads an order JSON and an environment
 * mode from the launching Intent, copies the order fields into the static CPGlobalInfo and
 * AsyGlobalInfo state, Base64-encodes the order and gathers device data, then starts InitTask with
 * a Handler bound to this activity. Messages posted to that Handler reach handleMessage, whose
 * msg.what picks the channel: the UPPayAssistEx full plug-in, one of its SE variants, or WeChat
 * Pay through WeChatPayHelper. Plug-in outcomes return through onActivityResult and WeChat
 * outcomes through a PayCallback; a success starts QueryTask after a one-second pause, while
 * failures, cancels and setup errors end through Utils.returnResultInfo with an AsyGlobalInfo
 * code. A missing phone-state permission pauses the flow until onRequestPermissionsResult
 * re-enters initDeviceInfo.
 */
package com.valbedor.mobilepayment.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.valbedor.mobilepayment.global.AsyGlobalInfo;
import com.valbedor.mobilepayment.global.CPGlobalInfo;
import com.valbedor.mobilepayment.other.InitTask;
import com.valbedor.mobilepayment.other.PayCallback;
import com.valbedor.mobilepayment.other.QueryTask;
import com.valbedor.mobilepayment.other.StringUtils;
import com.valbedor.mobilepayment.other.WeChatPayHelper;
import com.valbedor.mobilepayment.utils.LogUtils;
import com.valbedor.mobilepayment.utils.Utils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类为插件入口Activity.
 * 包含银联支付、微信支付的功能实现。
 * 
 */
public class MainActivity extends Activity implements Handler.Callback{

    /**
     * Created in onCreate with this activity as its callback, so every message sent to it is
     * handled by handleMessage on the thread that created it.
     */
    private Handler handler =null;

    /**
     * Bound in onCreate to the init_info view; being static, it refers to the view of the most
     * recently created instance.
     */
    public static TextView infoView;

    /**
     * Mode string handed to UPPayAssistEx: "00" only for production, "01" for every other
     * recognised environment.
     */
    private String payMode = "00";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout and view ids are looked up by name under Utils.packageName through
		// Utils.getResourceId rather than through generated R constants.
		setContentView(Utils.getResourceId(Utils.packageName, "layout", "valbedor_initialize_main"));
		
		handler = new Handler(this);
		
		CPGlobalInfo.init();
		infoView = findViewById(Utils.getResourceId(Utils.packageName, "id", "init_info"));
		
		// A missing extra is thrown as a JSONException so it shares the parse-error path: report
		// CODE_UNKOWN_ERROR and stop before any further setup.
		String jsonStr = getIntent().getStringExtra("orderInfo");// 支付订单
		CPGlobalInfo.mode = getIntent().getStringExtra("mode");//环境
		try {
		    if (jsonStr == null) throw new JSONException("no orderInfo");
		    JSONObject jsonObject = new JSONObject(jsonStr);
		    // optString returns "" for an absent key, so a missing field is stored as an empty
		    // string, not null.
		    CPGlobalInfo.merchantId = jsonObject.optString("MerId");
		    CPGlobalInfo.merOrderNo = jsonObject.optString("MerOrderNo");
		    CPGlobalInfo.tranDate = jsonObject.optString("TranDate");
		    CPGlobalInfo.tranTime = jsonObject.optString("TranTime");
		    CPGlobalInfo.orderAmt = jsonObject.optString("OrderAmt");
		    CPGlobalInfo.merBgUrl = jsonObject.optString("MerBgUrl");
		    CPGlobalInfo.remoteAddr = jsonObject.optString("RemoteAddr");
		    CPGlobalInfo.riskData = jsonObject.optString("RiskData");
		    CPGlobalInfo.sign = jsonObject.optString("Signature");
            CPGlobalInfo.tranreserved=jsonObject.optString("TranReserved");
		} catch (JSONException e) {
		    e.printStackTrace();
		    Utils.returnResultInfo(this, AsyGlobalInfo.CODE_UNKOWN_ERROR, "\u8bf7\u6c42\u5f02\u5e38", null);
		    return;
		}
		
		LogUtils.i("mode =[" + CPGlobalInfo.mode + "]");
		// A null or empty mode ends the flow with CODE_PARAM_VERIFY_FAIL before any network URL is
		// chosen.
		if(StringUtils.isEmpty(CPGlobalInfo.mode)){//未指定环境
			Utils.returnResultInfo(this, AsyGlobalInfo.CODE_PARAM_VERIFY_FAIL, "\u7f51\u7edc\u73af\u5883", null);
			return;
		}else if(CPGlobalInfo.mode.equals("01")){//测试环境
			// For example mode "02" sets payMode "01", IS_PRODUCT false and the inner pre-release
			// URL; a mode outside 00, 01, 02, 03 and 08 matches no branch and leaves payMode "00"
			// and httpURL unchanged.
			payMode = "01";
			CPGlobalInfo.IS_PRODUCT = false;
			AsyGlobalInfo.httpURL = AsyGlobalInfo.DevHttpURL;
		}else if(CPGlobalInfo.mode.equals("00")){//生产环境
			payMode = "00";
			CPGlobalInfo.IS_PRODUCT = true;
            System.out.println("===="+AsyGlobalInfo.ProdHttpURL);
			AsyGlobalInfo.httpURL = AsyGlobalInfo.ProdHttpURL;
			System.out.println("===="+AsyGlobalInfo.httpURL);
		}	else if(CPGlobalInfo.mode.equals("02")) {
			payMode = "01";
			CPGlobalInfo.IS_PRODUCT = false;
			// 内网预发布环境
			AsyGlobalInfo.httpURL = AsyGlobalInfo.InnerPreProdHttpURL;
		} else if(CPGlobalInfo.mode.equals("03")) {
			payMode = "01";
			CPGlobalInfo.IS_PRODUCT = false;
			//外网预发布环境
			AsyGlobalInfo.httpURL = AsyGlobalInfo.OuterPreProdHttpURL;
		} else if(CPGlobalInfo.mode.equals("08")) {
			payMode = "01";
			CPGlobalInfo.IS_PRODUCT = false;
			//本地测试环境
			AsyGlobalInfo.httpURL = AsyGlobalInfo.LocalTestHttpURL;
		} 
        // 从保留域中读取微信appid
        if(!StringUtils.isEmpty(CPGlobalInfo.tranreserved)){
            // TranReserved is itself a JSON string nested in the order, e.g. {"AppId":"abc"} gives
            // WX_APP_ID "abc"; if it fails to parse, WX_APP_ID keeps whatever value it already
            // had.
            try {
                CPGlobalInfo.WX_APP_ID = new JSONObject(CPGlobalInfo.tranreserved).optString("AppId");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        
		LogUtils.i("请求地址httpURL=[" + AsyGlobalInfo.httpURL + "]");

		//查询设备支持的SE支付方式
		Utils.getSEPayinfo(this, new UPQuerySEPayInfoCallback() {
			
			@Override
			public void onResult(String arg0, String payType, int arg2, Bundle arg3) {
				// Stores the display prefix for the SE code the device reports, or "" when the
				// code matches no known type.
				CPGlobalInfo.hadPayMode = resolveSePrefix(MainActivity.this, payType);
			}
			
			@Override
			public void onError(String arg0, String arg1, String arg2, String arg3) {
				// An error is treated as no SE channel available.
				CPGlobalInfo.hadPayMode = "";
			}
		});
		// The order is parsed a second time only to pick up TranType; an empty TranType leaves
		// CPGlobalInfo.tranType as it was.
		CPGlobalInfo.orderJson=jsonStr;
		try {
				JSONObject json = new JSONObject(CPGlobalInfo.orderJson);
				
				if(!StringUtils.isEmpty(json.optString("TranType"))){
					CPGlobalInfo.tranType=json.optString("TranType");
				}
        } catch (Exception e) {	
			Log.e("JSONObject", e.getMessage());
		}
		
		LogUtils.i("Base64编码前CPGlobalInfo.orderInfo=[" + jsonStr + "]");
		try {
			// Base64.DEFAULT breaks lines every 76 characters and ends with a newline; stripping
			// them yields one line, e.g. a 100-byte order becomes a single 136-character string.
			CPGlobalInfo.orderInfo = Base64.encodeToString(jsonStr.getBytes("utf-8"),Base64.DEFAULT).replaceAll("\\n", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.i("请求参数CPGlobalInfo.orderInfo=[" + CPGlobalInfo.orderInfo + "]");
		
		//解析xml配置
		Utils.getXml(this);
		LogUtils.i("验证通过");
		
		//获取手机基本信息，由于需要异步获取手机信息，所以得到手机信息后再请求后台
		CPGlobalInfo.terminalModel = Build.MODEL;
		CPGlobalInfo.terminalOs = "Android " + Build.VERSION.RELEASE;
		
		// Last step of setup; InitTask is started from inside initDeviceInfo once a terminal id is
		// known or permission is granted.
		initDeviceInfo();
	}

    

    /**
     * Fills terminalPhysicalNo and starts InitTask at most once per call; on API 23 and above it
     * prefers ANDROID_ID and falls back to the telephony device id only when ANDROID_ID is null or
     * empty.
     */
    private void initDeviceInfo() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (isRuntimePermissionNeeded()) {
            // ANDROID_ID needs no runtime permission, so when it is non-empty InitTask starts
            // without any prompt.
            CPGlobalInfo.terminalPhysicalNo = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            
            if (CPGlobalInfo.terminalPhysicalNo == null || "".equals(CPGlobalInfo.terminalPhysicalNo)) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    CPGlobalInfo.terminalPhysicalNo = tm.getDeviceId();
                    new InitTask(MainActivity.this, handler).execute();
                } else {
                    // InitTask is not started here; the flow resumes in
                    // onRequestPermissionsResult, which re-runs this method after a grant.
                    requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, 0);
                }
            } else {
                new InitTask(MainActivity.this, handler).execute();
            }
        } else {
            // Below API 23 the permission is granted at install time, so the device id is read
            // directly.
            CPGlobalInfo.terminalPhysicalNo = tm.getDeviceId();
            new InitTask(MainActivity.this, handler).execute();
        }
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String msg = "";
        // With no result Intent nothing is reported and the activity stays open.
        if(data == null)
            return;
        
        /*
        * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
        */
        String str = data.getExtras().getString("pay_result");
        // The plug-in result is compared without case; a string other than success, fail or cancel
        // reports nothing.
        if( str.equalsIgnoreCase("success") ) {
              try {
                    // Pauses the UI thread for one second before querying, so the backend has time
                    // to register the order; an interrupt reports 9806 instead of querying.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtils.i("sleep被中断");
                    Utils.returnResultInfo(this, AsyGlobalInfo.CODE_STATUS_UNKOWN, "\u72b6\u6001\u672a\u77e5\uff0c\u8bf7\u5230\u540e\u53f0\u67e5\u8be2\uff01", "");
                    return;
                }
                LogUtils.i("valbeDor:","\u652f\u4ed8\u5df2\u6210\u529f\uff0c\u8be6\u60c5\u8bf7\u5230\u5546\u6237\u540e\u53f0\u67e5\u8be2");
                // The final status comes from QueryTask asking the backend, not from the plug-in's
                // own success flag.
                new QueryTask(this).execute();
        }
        else if( str.equalsIgnoreCase("fail") ) {
            msg = "\u652f\u4ed8\u72b6\u6001\u672a\u77e5\uff0c\u8bf7\u5230\u540e\u53f0\u67e5\u8be2";
            // Skips reporting when the activity is already finishing, so a result is not returned
            // a second time.
            if (!isFinishing()) {
                Utils.returnResultInfo(this, AsyGlobalInfo.CODE_TRANSACTION_FAIL, msg, "");
            }
        }
        else if( str.equalsIgnoreCase("cancel") ) {
            msg = "\u7528\u6237\u53d6\u6d88\u4e86\u652f\u4ed8";
            if (!isFinishing()) {
                Utils.returnResultInfo(this, AsyGlobalInfo.CODE_EXIT, msg, "");
            }
        }
    }
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked; an empty grantResults array, as when the prompt is
        // dismissed, counts as a denial and ends the flow with CODE_DEVICE_ID_FAIL.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initDeviceInfo();
        } else {
            Utils.returnResultInfo(this, AsyGlobalInfo.CODE_DEVICE_ID_FAIL, "获取设备id失败", null);
        }
    }

	@Override
	public boolean handleMessage(Message msg) {
		LogUtils.i("handerMessage=[" + msg.obj + "]");
		
		// An empty or missing order number shows a retry dialog and leaves the activity open
		// without reporting a result.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			String orderNumber = (String) msg.obj;
            // msg.what names the channel and msg.obj carries the transaction number; each SE case
            // passes the matching TYPE constant as the sdkType for startSePay.
            switch(msg.what){
                case CPGlobalInfo.PAYMODE_MUP_VALUE:
                    startPay(this, orderNumber, payMode);
                    break;
                case CPGlobalInfo.PAYMODE_SAMSUNG_VALUE:
                    startSePay(this, orderNumber, payMode, CPGlobalInfo.PAYMODE_SAMSUNG_TYPE);
                    break;
                case CPGlobalInfo.PAYMODE_HUAWEI_VALUE:
                    startSePay(this, orderNumber, payMode, CPGlobalInfo.PAYMODE_HUAWEI_TYPE);
                    break;
                case CPGlobalInfo.PAYMODE_ZTE_VALUE:
                    startSePay(this, orderNumber, payMode, CPGlobalInfo.PAYMODE_ZTE_TYPE);
                    break;
                case CPGlobalInfo.PAYMODE_MI_VALUE:
                    startSePay(this, orderNumber, payMode, CPGlobalInfo.PAYMODE_MI_TYPE);
                    break;
                case CPGlobalInfo.PAYMODE_MEIZU_VALUE:
                    startSePay(this, orderNumber, payMode, CPGlobalInfo.PAYMODE_MEIZU_TYPE);
                    break;
                case CPGlobalInfo.PAYMODE_OPPO_VALUE:
                    startSePay(this, orderNumber, payMode, CPGlobalInfo.PAYMODE_OPPO_TYPE);
                    break;
                case CPGlobalInfo.PAYMODE_LE_VALUE:
                    startSePay(this, orderNumber, payMode, CPGlobalInfo.PAYMODE_LE_TYPE);
                    break;
                case CPGlobalInfo.PAYMODE_SMARTISAN_VALUE:
                    startSePay(this, orderNumber, payMode, CPGlobalInfo.PAYMODE_SMARTISAN_TYPE);
                    break;
                case CPGlobalInfo.PAYMODE_VIVO_VALUE:
                    startSePay(this, orderNumber, payMode, CPGlobalInfo.PAYMODE_VIVO_TYPE);
                    break;
                case CPGlobalInfo.PAYMODE_WX_VALUE:
                    // The helper is initialised with the AppId taken from TranReserved in onCreate
                    // before paying.
                    WeChatPayHelper.init(this, CPGlobalInfo.WX_APP_ID);
                    WeChatPayHelper.getInstance().pay(orderNumber,new PayCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Utils.returnResultInfo(MainActivity.this, AsyGlobalInfo.CODE_STATUS_UNKOWN, "\u72b6\u6001\u672a\u77e5\uff0c\u8bf7\u5230\u540e\u53f0\u67e5\u8be2\uff01", "");
                                return;
                            }
                            new QueryTask(MainActivity.this).execute();
                        }
                        
                        @Override
                        public void onFailure(int code) {
                            // Codes 1, 2 and 3 each report CODE_TRANSACTION_FAIL with a different
                            // message.
                            switch (code) {
                                case 1:
                                    Utils.returnResultInfo(MainActivity.this, AsyGlobalInfo.CODE_TRANSACTION_FAIL, "\u5fae\u4fe1\u652f\u4ed8\u5931\u8d25,\u672a\u5b89\u88c5\u5fae\u4fe1\u6216\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e", "");
                                    break;
                                case 2:
                                    Utils.returnResultInfo(MainActivity.this, AsyGlobalInfo.CODE_TRANSACTION_FAIL, "\u5fae\u4fe1\u652f\u4ed8\u5931\u8d25,\u53c2\u6570\u9519\u8bef", "");
                                    break;
                                case 3:
                                    Utils.returnResultInfo(MainActivity.this, AsyGlobalInfo.CODE_TRANSACTION_FAIL, "\u5fae\u4fe1\u652f\u4ed8\u5931\u8d25", "");
                                    break;
                                // Any other failure code reports nothing, so the caller receives
                                // no result for it.
                                default:
                                    
                                    break; 
                            }
                
                        }
                
                        @Override
                        public void onCancel() {
                            Utils.returnResultInfo(MainActivity.this, AsyGlobalInfo.CODE_EXIT, "\u7528\u6237\u53d6\u6d88\u4e86\u652f\u4ed8", "");
                        }
                    });
                    break;
                // An unrecognised msg.what falls back to the full plug-in, the same as the MUP
                // case.
                default:
                    startPay(this, orderNumber, payMode);
            }
		}
		// Returning false lets the Handler run its own handleMessage after this one.
		return false;
	}
	
	

	/**
	 * 自定义:启动银联插件
	 * 
	 * @param activity
	 * @param serverTN
	 * @param mode
	 */
	public void startPay(Activity activity, String serverTN, String mode) {
		// The two null arguments are passed in the plug-in's optional slots; the result arrives
		// later in onActivityResult.
		UPPayAssistEx.startPay(activity, null, null, serverTN, mode);	
	}

	public void startSePay(Activity activity, String serverTN, String mode,
			String sdkType) {
		// Same as startPay but targets the SE channel named by sdkType, which is one of the
		// CPGlobalInfo TYPE constants.
		UPPayAssistEx.startSEPay(activity, null, null, serverTN, mode, sdkType);
	}
	
	/***
	 * 判断当前系统版本是否需要动态权限
	 */
	private boolean isRuntimePermissionNeeded() {
	    // Runtime permissions apply from API 23 (M) onwards, so this is true exactly on those
	    // versions.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * 根据seCode返回对应前缀
	 */
	private String mapSeCodeToPrefix(String seCode) {
		// Each TYPE constant is tested in its own if with no else, so should two constants share a
		// value the later NAME wins; a null or unknown seCode leaves the result as "".
		String sePrefix = "";

		if (CPGlobalInfo.PAYMODE_SAMSUNG_TYPE.equals(seCode)) {
			sePrefix = CPGlobalInfo.PAYMODE_SAMSUNG_NAME;
		}

		if (CPGlobalInfo.PAYMODE_HUAWEI_TYPE.equals(seCode)) {
			sePrefix = CPGlobalInfo.PAYMODE_HUAWEI_NAME;
		}

		if (CPGlobalInfo.PAYMODE_ZTE_TYPE.equals(seCode)) {
			sePrefix = CPGlobalInfo.PAYMODE_ZTE_NAME;
		}

		if (CPGlobalInfo.PAYMODE_MI_TYPE.equals(seCode)) {
			sePrefix = CPGlobalInfo.PAYMODE_MI_NAME;
		}

		if (CPGlobalInfo.PAYMODE_MEIZU_TYPE.equals(seCode)) {
			sePrefix = CPGlobalInfo.PAYMODE_MEIZU_NAME;
		}

		if (CPGlobalInfo.PAYMODE_LE_TYPE.equals(seCode)) {
			sePrefix = CPGlobalInfo.PAYMODE_LE_NAME;
		}

		if (CPGlobalInfo.PAYMODE_SMARTISAN_TYPE.equals(seCode)) {
			sePrefix = CPGlobalInfo.PAYMODE_SMARTISAN_NAME;
		}

		if (CPGlobalInfo.PAYMODE_VIVO_TYPE.equals(seCode)) {
			sePrefix = CPGlobalInfo.PAYMODE_VIVO_NAME;
		}

		if (CPGlobalInfo.PAYMODE_OPPO_TYPE.equals(seCode)) {
			sePrefix = CPGlobalInfo.PAYMODE_OPPO_NAME;
		}
		
		return sePrefix;
	}
	
	/**
	 * Static wrapper that delegates to the private mapper of the given activity instance.
	 */
	public static String resolveSePrefix(MainActivity activity, String seCode) {			
		return activity.mapSeCodeToPrefix(seCode);
	}
	

}
