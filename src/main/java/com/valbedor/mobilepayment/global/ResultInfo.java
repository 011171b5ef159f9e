/*
 * Holds a result code, description and order data in static fields, so every instance shares one
 * set of values and a setter called through any instance changes what all the others return.
 */
package com.valbedor.mobilepayment.global;

public class ResultInfo {
	//返回应答码
	public static String respCode="";
	//返回应答说明
	public static String respDesc="";
	//商户订单参数
	public static String orderInfo="";

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		// Assigns through the class name because the parameter hides the static field of the same
		// name.
		ResultInfo.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		ResultInfo.respDesc = respDesc;
	}

	public static String getOrderInfo() {
		return orderInfo;
	}
	public static void setOrderInfo(String orderInfo) {
		ResultInfo.orderInfo = orderInfo;
	}

}
