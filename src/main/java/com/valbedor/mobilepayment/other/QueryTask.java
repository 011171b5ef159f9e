/*
 * Asks the server for the outcome of the current order and reports it through
 * Utils.returnResultInfo. The constructor builds an encoded MPQuery.Req XML. onPreExecute shows a
 * progress dialog. doInBackground posts the request, polls AsyGlobalInfo.netResult, decodes the
 * reply and parses it in mode 6 into a ResultInfo and the order info. handleQueryResult clears
 * netResult and closes the dialog. It then reports success with the Base64-decoded order info,
 * reports an error code, or does nothing for three specific codes.
 */
package com.valbedor.mobilepayment.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Base64;

import com.valbedor.mobilepayment.global.AsyGlobalInfo;
import com.valbedor.mobilepayment.global.CPGlobalInfo;
import com.valbedor.mobilepayment.other.PaymentModels.ResultInfo;
import com.valbedor.mobilepayment.utils.LogUtils;
import com.valbedor.mobilepayment.utils.Utils;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

public class QueryTask extends AsyncTask<Integer, Integer, ResultInfo>
{

	ProgressDialog progressDialog;
	Activity activity;
	String orderInfo;
	String reqContent;

	public QueryTask(Activity a)
	{
		activity = a;

		progressDialog = new ProgressDialog(activity);

		// The order is identified by merchantId, tranDate and merOrderNo from CPGlobalInfo, and
		// version is fixed at 1.0.0.
		reqContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
				+ "<CpPay application=\"MPQuery.Req\" version=\"" + "1.0.0"
				+ "\" pluginVersion=\"" + CPGlobalInfo.configVersion
				+ "\" terminalModel=\"" + CPGlobalInfo.terminalModel
				+ "\" terminalOs=\"" + CPGlobalInfo.terminalOs
				+ "\" pluginSerialNo=\"" + CPGlobalInfo.pluginSerialNo
				+ "\" terminalPhysicalNo=\"" + CPGlobalInfo.terminalPhysicalNo
				+ "\">"
				+ "<merId>"
				+ CPGlobalInfo.merchantId
				+ "</merId>"
				+ "<merDate>" + CPGlobalInfo.tranDate + "</merDate>"
				+ "<merOrderNo>" + CPGlobalInfo.merOrderNo + "</merOrderNo>"
				+ "</CpPay>";
		try
		{
			LogUtils.i("MUPSign请求内容" + "reqContent=[" + reqContent
					+ "]");
			// Newlines are stripped from the encoded text. If encoding throws, the plain XML is
			// sent instead.
			reqContent = Utils.encode(reqContent).replaceAll("\\n", "");
			LogUtils.i("MUPSign加密后的请求内容" + "reqContent=["
					+ reqContent + "]");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progressDialog.setMessage("正在获取支付结果");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	protected ResultInfo requestQuery(Integer... params)
	{
		HttpRequestTask httpRequestTask = Utils.getHttpTask(AsyGlobalInfo.httpURL
				+ "/payServer", reqContent);
		AsyGlobalInfo.taskExecutor = new TaskExecutor(activity);
		AsyGlobalInfo.currentHttpTask = httpRequestTask;
		AsyGlobalInfo.taskExecutor.submit(httpRequestTask);

		int count = 0;
		// The loop polls every 600 ms for up to 301 sleeps, about 180.6 s. A null result
		// afterwards is reported as a timeout.
		while (AsyGlobalInfo.netResult == null)
		{

			if (AsyGlobalInfo.currentHttpTask == null)
			{
				return null;
			}
			try
			{
				if (count > 300)
				{
					break;
				}
				else
				{
					count++;
					Thread.sleep(600);
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		if (AsyGlobalInfo.netResult == null)
		{
			return null;
		}
		if (AsyGlobalInfo.netResult != null)
		{
			LogUtils.i("MUPSign返回结果" + "netResult=["
					+ AsyGlobalInfo.netResult + "]");
			boolean resultFlag = Utils.decode(AsyGlobalInfo.netResult);
			if (!resultFlag)
			{
				AsyGlobalInfo.netResult = null;
				LogUtils.i("AsyGlobalInfo.respDesc = ["
						+ AsyGlobalInfo.respDesc + "]");
				return new PaymentModels().new ResultInfo();
			}
		}
		LogUtils.i("解析后=[" + AsyGlobalInfo.netResult + "]");
		XmlConfigParser parser = new XmlConfigParser();
		try
		{
			// Mode 6 gives the order info, which is kept in the field for handleQueryResult. A
			// parse exception returns null, which is reported as a timeout.
			parser.setMode(6);
			parser.parse(new StringReader(AsyGlobalInfo.netResult));
			orderInfo = parser.getOrderInfo();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return parser.getResultInfo();
	}

	protected void handleQueryResult(ResultInfo resultInfo)
	{
		AsyGlobalInfo.netResult = null;
		progressDialog.dismiss();
		if (resultInfo == null)
		{
			if (!activity.isFinishing())
			{
				Utils.returnResultInfo(activity, AsyGlobalInfo.CODE_TIME_OUT, "网络链接超时", "");
			}
		}
		else
		{
			if (resultInfo.getRespCode() != null
					&& !resultInfo.getRespCode().equals(""))
			{
				if (resultInfo.getRespCode().equals(AsyGlobalInfo.CODE_TRANSACTION_SUCCESS))
				{
					progressDialog.dismiss();
					LogUtils.i("orderInfo_resp=["+orderInfo+"]");
					// 返回的订单信息为Base64编码
					try {
						// A null orderInfo becomes an empty string. Otherwise its UTF-8 bytes are
						// Base64-decoded and turned back into a string with the platform default
						// charset.
						orderInfo = orderInfo == null ? "" : new String(Base64.decode(orderInfo.getBytes("utf-8"),Base64.DEFAULT));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						// If the UTF-8 charset is unavailable, the status-unknown code is reported
						// with the still-encoded orderInfo.
						Utils.returnResultInfo(activity, AsyGlobalInfo.CODE_STATUS_UNKOWN, "状态未知，请到后台查询！", orderInfo);
					}
					LogUtils.i("Base64解码后orderInfo_resp=["+orderInfo+"]");
					if (!activity.isFinishing())
					{
						// Success is reported only while the activity is not finishing, and it
						// carries the decoded order info as the extra data.
						Utils.returnResultInfo(activity, AsyGlobalInfo.CODE_TRANSACTION_SUCCESS, "支付成功！", orderInfo);
					}
				}
				else if("1018".equals(resultInfo.getRespCode()) || "0001".equals(resultInfo.getRespCode()) || "1011".equals(resultInfo.getRespCode()))
				{
					// Codes 1018, 0001 and 1011 only close the dialog. No result is returned, so
					// the activity stays open.
					progressDialog.dismiss();
				}
				else
				{
					// Other codes are returned with the server's own description and no order
					// info.
					Utils.returnResultInfo(activity, resultInfo.getRespCode(),
							resultInfo.getRespDesc(), "");
				}
			}
			else if (AsyGlobalInfo.respCode != null
					&& !AsyGlobalInfo.respCode.equals(""))
			{
				if (!activity.isFinishing())
				{
					Utils.returnResultInfo(activity, AsyGlobalInfo.respCode,
							AsyGlobalInfo.respDesc, "");
				}
			}
			else
			{
				if (!activity.isFinishing())
				{
					// With no code in the result or in AsyGlobalInfo, the outcome is reported as
					// unknown, telling the user to check on the back end.
					Utils.returnResultInfo(activity, AsyGlobalInfo.CODE_STATUS_UNKOWN, "状态未知，请到后台查询！", "");
				}
			}
		}
	}

	@Override
	protected ResultInfo doInBackground(Integer... params)
	{
		return requestQuery(params);
	}

	@Override
	protected void onPostExecute(ResultInfo result)
	{
		handleQueryResult(result);
	}

}
