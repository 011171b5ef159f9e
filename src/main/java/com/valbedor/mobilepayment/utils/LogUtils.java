/*
 * Info-level Log wrappers; the one-argument form logs under the fixed tag below.
 */
package com.valbedor.mobilepayment.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

	private static final String TAG = "mobilepayment";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
