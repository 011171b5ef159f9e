/*
 * Runs the init exchange that comes before ordering. The constructor builds an Init.Req XML
 * request from CPGlobalInfo fields and encodes it. doInBackground posts the request to httpURL
 * plus /payServer and polls the shared AsyGlobalInfo.netResult, which the submitted HTTP task
 * fills. The reply is checked with Utils.decode and parsed in mode 1 into a ResultInfo and the
 * static configInfo. On the UI thread, handleInitResult clears netResult, then either starts an
 * OrderTask with flag 1 or ends with an error code through Utils.returnResultInfo.
 */
package com.valbedor.mobilepayment.other;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.valbedor.mobilepayment.activity.MainActivity;
import com.valbedor.mobilepayment.global.AsyGlobalInfo;
import com.valbedor.mobilepayment.global.CPGlobalInfo;
import com.valbedor.mobilepayment.other.PaymentModels.ConfigInfo;
import com.valbedor.mobilepayment.other.PaymentModels.ResultInfo;
import com.valbedor.mobilepayment.utils.LogUtils;
import com.valbedor.mobilepayment.utils.Utils;

import java.io.StringReader;

public class InitTask extends AsyncTask<Integer, Integer, ResultInfo> {

	Activity activity;
	Handler handler;
	String reqContent = "";

	public InitTask(Activity a, Handler h) {
		activity = a;
		handler = h;

		// 初始化插件合法性请求内容
		reqContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "<CpPay application=\"Init.Req\" version=\"" + CPGlobalInfo.Version + "\" pluginVersion=\"" + CPGlobalInfo.configVersion
				+ "\" terminalModel=\"" + CPGlobalInfo.terminalModel + "\" terminalOs=\"" + CPGlobalInfo.terminalOs + "\" terminalPhysicalNo=\"" + CPGlobalInfo.terminalPhysicalNo + "\">"
				+ "<configVersion>" + CPGlobalInfo.configVersion + "</configVersion>" + "<merchantId>" + CPGlobalInfo.merchantId + "</merchantId>" + "</CpPay>";
		try {
			LogUtils.i("插件合法性请求内容" + "reqContent=" + reqContent);
			// reqContent is replaced only when encoding succeeds, so if Utils.encode throws, the
			// plain XML stays and is the body that gets sent.
			reqContent = Utils.encode(reqContent);
			LogUtils.i("插件合法性加密后的请求内容" + "reqContent=[" + reqContent + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected ResultInfo requestInit(Integer... params) {
		HttpRequestTask httpRequestTask = Utils.getHttpTask(AsyGlobalInfo.httpURL + "/payServer", reqContent);
		// Each request gets a new TaskExecutor stored globally, and currentHttpTask marks the
		// pending request. If anything sets currentHttpTask to null during the wait, the loop
		// returns null at once.
		AsyGlobalInfo.taskExecutor = new TaskExecutor(activity);
		AsyGlobalInfo.currentHttpTask = httpRequestTask;
		AsyGlobalInfo.taskExecutor.submit(httpRequestTask);

		int count = 0;
		// The loop polls every 300 ms and sleeps for count 0 through 200. After 201 sleeps, about
		// 60.3 s, it breaks with netResult still null, and the method returns null.
		while (AsyGlobalInfo.netResult == null) {

			if (AsyGlobalInfo.currentHttpTask == null) {
				return null;
			}
			try {
				if (count > 200) {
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
		LogUtils.i("CPGlobalInfo.netResult=[" + AsyGlobalInfo.netResult + "]");
		if (AsyGlobalInfo.netResult.equals("")) {
			LogUtils.i("is kong");
		}
		if (AsyGlobalInfo.netResult != null) {
			LogUtils.i("插件合法性验证返回结果" + "netResult=[" + AsyGlobalInfo.netResult + "]");
			// A false decode clears netResult and returns an empty ResultInfo. If that result's
			// respCode is null or empty, handleInitResult reports AsyGlobalInfo.respCode and
			// respDesc instead.
			boolean resultFlag = Utils.decode(AsyGlobalInfo.netResult);
			if (!resultFlag) {
				AsyGlobalInfo.netResult = null;
				return new PaymentModels().new ResultInfo();
			}
		}
		LogUtils.i("解析后=[" + AsyGlobalInfo.netResult + "]");
		XmlConfigParser parser = new XmlConfigParser();
		try {
			parser.setMode(1);
			parser.parse(new StringReader(AsyGlobalInfo.netResult));
		} catch (Exception e) {
			e.printStackTrace();
		}
		configInfo = parser.getConfigInfo();
		return parser.getResultInfo();
	}

	/**
	 * requestInit writes this on the background thread. handleInitResult reads it afterwards on
	 * the UI thread for the config file text and its hash, so it is valid only after
	 * doInBackground has run.
	 */
	public static ConfigInfo configInfo;

	protected void handleInitResult(ResultInfo resultInfo) {
		AsyGlobalInfo.netResult = null;
		// null comes from a poll that ran out of time or from a cleared currentHttpTask, and both
		// are reported as a timeout.
		if (resultInfo == null) {
			if (!activity.isFinishing()) {
				Utils.returnResultInfo(activity, AsyGlobalInfo.CODE_TIME_OUT, "网络连接超时", "");
			}
		} else {
			if (resultInfo.getRespCode() != null && !resultInfo.getRespCode().equals("")) {
				if (resultInfo.getRespCode().equals(AsyGlobalInfo.CODE_TRANSACTION_SUCCESS)) {
					if ((CPGlobalInfo.configFile == null) || CPGlobalInfo.configFile.equals("")) {
						MainActivity.infoView.setText("正在验证订单");
						OrderTask orderTask = new OrderTask(activity, handler, 1);
						orderTask.execute();
					} else {
						// The config is accepted when the MD5 of its trimmed text followed by
						// terminalPhysicalNo equals the trimmed hash from the reply. Only then is
						// CPGlobalInfo.configFile saved and the order step started. A mismatch
						// ends with the config-failure code.
						String str = Utils.getMD5(configInfo.getConfigFile().trim() + CPGlobalInfo.terminalPhysicalNo);
						boolean flag = str.equals(configInfo.getConfigFileHash().trim());
						LogUtils.i("flag=[" + flag + "]");
						if (flag) {
							Utils.updateConfigFile(activity, CPGlobalInfo.configFile);
							MainActivity.infoView.setText("正在验证订单");
							OrderTask orderTask = new OrderTask(activity, handler, 1);
							orderTask.execute();
						} else {
							Utils.returnResultInfo(activity, AsyGlobalInfo.CODE_PARAM_CONF_FAIL, "配置文件验证失败", "");
						}
					}
				} else {
					Utils.returnResultInfo(activity, resultInfo.getRespCode(), "初始化失败，" + resultInfo.getRespDesc(), "");
				}
			} else if (AsyGlobalInfo.respCode != null && !AsyGlobalInfo.respCode.equals("")) {
				if (!activity.isFinishing()) {
					Utils.returnResultInfo(activity, AsyGlobalInfo.respCode, AsyGlobalInfo.respDesc, "");
			}
			} else {
				if (!activity.isFinishing()) {
					Utils.returnResultInfo(activity, AsyGlobalInfo.CODE_DECODE_FAIL, "初始化报文解析失败", "");
				}
			}
		}
	}

	@Override
	protected ResultInfo doInBackground(Integer... params) {
		return requestInit(params);
	}

	@Override
	protected void onPostExecute(ResultInfo result) {
		handleInitResult(result);
	}

}
