/*
 * Shared helpers that answer the merchant app, keep the server's config file and encrypt messages.
 * Outgoing messages go through encode (3DES, then single-line Base64). Answers come back through
 * decode, which leaves the plaintext in AsyGlobalInfo.netResult or sets the failure code and
 * description there. updateConfigFile stores the config in private SharedPreferences, and a later
 * getXml parses it into the public keys held in CPGlobalInfo. returnResultInfo records the answer
 * in the static payResult and resultInfo fields and in the result Intent, then finishes the
 * activity.
 */
package com.valbedor.mobilepayment.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.valbedor.mobilepayment.global.AsyGlobalInfo;
import com.valbedor.mobilepayment.global.CPGlobalInfo;
import com.valbedor.mobilepayment.global.ResultInfo;
import com.valbedor.mobilepayment.other.HttpRequestTask;
import com.valbedor.mobilepayment.other.StringUtils;
import com.valbedor.mobilepayment.other.TripleDesUtils;
import com.valbedor.mobilepayment.other.XmlConfigParser;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 工具类
 */
public class Utils {

	/**
	 * R所在的包名
	 */
	public static String packageName = "com.valbedor.mobilepayment";

	/**
	 * 报文加解密密钥（24字节）
	 */
	public static final String DES_KEY = "valbedorMobilePay2016Key";

	/**
	 * 本地配置文件在SharedPreferences中的键
	 */
	private static final String KEY_CONFIG_FILE = "configFile";

	/**
	 * 最近一次返回给商户的应答码
	 */
	public static String payResult = "";

	/**
	 * Null until the first returnResultInfo call; each later call replaces it.
	 */
	public static ResultInfo resultInfo = null;

	/**
	 * 按名称取资源id，找不到时返回0
	 */
	public static int getResourceId(String packageName, String type, String name) {
		// Reflects on the generated R class. For example, package "a.b", type "layout" and name
		// "main" read the static int field main of a.b.R$layout. Any failure, such as an unknown
		// type or name, gives 0 instead of throwing.
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 把支付结果返回给商户APP并关闭当前页面
	 */
	public static void returnResultInfo(Activity activity, String respCode, String respDesc, String orderInfo) {
		resultInfo = new ResultInfo();
		resultInfo.setRespCode(respCode);
		resultInfo.setRespDesc(respDesc);
		ResultInfo.setOrderInfo(orderInfo);
		payResult = respCode;
		LogUtils.i("返回结果respCode=[" + respCode + "] respDesc=[" + respDesc + "]");

		Intent data = new Intent();
		data.putExtra("respCode", respCode);
		data.putExtra("respDesc", respDesc);
		data.putExtra("orderInfo", orderInfo);
		// RESULT_OK is sent for every outcome, failures included; the merchant app tells them
		// apart only by the respCode extra.
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	/**
	 * 查询设备支持的SE支付方式
	 */
	public static void getSEPayinfo(Context context, UPQuerySEPayInfoCallback callback) {
		UPPayAssistEx.getSEPayInfo(context, callback);
	}

	/**
	 * 读取本地保存的配置文件
	 */
	public static void getXml(Context context) {
		String configFile = context.getSharedPreferences(CPGlobalInfo.SP_LOCAL_CONFIG, Context.MODE_PRIVATE)
				.getString(KEY_CONFIG_FILE, "");
		// With no saved config, the keys in CPGlobalInfo are left as they were.
		if (isEmpty(configFile)) {
			return;
		}
		XmlConfigParser parser = new XmlConfigParser();
		try {
			parser.setMode(4);
			parser.parse(new StringReader(configFile));
			// Exceptions from parsing or from a missing key section are swallowed, so the keys may
			// stay unchanged.
			CPGlobalInfo.pinPubkey = parser.getPubKeyInfo().getUmsPinPubKey();
			CPGlobalInfo.frontPubKey = parser.getPubKeyInfo().getFrontPubKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存服务器下发的配置文件
	 */
	public static void updateConfigFile(Context context, String configFile) {
		// commit writes synchronously, so a getXml right after reads the new file; its boolean
		// result is ignored.
		context.getSharedPreferences(CPGlobalInfo.SP_LOCAL_CONFIG, Context.MODE_PRIVATE).edit()
				.putString(KEY_CONFIG_FILE, configFile).commit();
	}

	/**
	 * 3DES加密后Base64编码
	 */
	public static String encode(String content) throws Exception {
		byte[] encrypted = TripleDesUtils.encrypt(content.getBytes(StandardCharsets.UTF_8),
				DES_KEY.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * Base64解码后3DES解密，成功时明文放入AsyGlobalInfo.netResult
	 */
	public static boolean decode(String content) {
		// Malformed Base64 and cipher errors both land in the catch. netResult is then left
		// unchanged, so callers must check the returned flag.
		try {
			byte[] decrypted = TripleDesUtils.decrypt(Base64.decode(content, Base64.DEFAULT),
					DES_KEY.getBytes(StandardCharsets.UTF_8));
			AsyGlobalInfo.netResult = new String(decrypted, StandardCharsets.UTF_8);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			AsyGlobalInfo.respCode = AsyGlobalInfo.CODE_DECODE_FAIL;
			AsyGlobalInfo.respDesc = "报文解密失败";
			return false;
		}
	}

	public static String Base64Encode(String content) {
		return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static HttpRequestTask getHttpTask(String url, String body) {
		return new HttpRequestTask(null, url, body);
	}

	/**
	 * 小写十六进制MD5
	 */
	public static String getMD5(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the digest positive, and %032x puts back the leading zeros that
			// BigInteger drops: a digest starting with byte 0x0a still yields 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}
}
