/*
 * Holds one order request as a serializable set of string fields, each starting as the empty
 * string so that a getter returns "" rather than null until its setter runs. Each order field has
 * a plain getter and setter pair with no validation or conversion. A setter stores whatever it is
 * given, null included, so after setX(null) the empty default is gone and callers must handle null
 * again. Amounts, dates and times are all kept as text, so any format or numeric check has to
 * happen in the code that fills or reads this object.
 */
package com.valbedor.mobilepayment.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible edits;
	 * changing this value makes those streams fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -2715983118948433348L;
	/**
	 * The fields use capitalized names, so the setters below can assign them without "this."
	 * because each lowercase parameter name differs from its field.
	 */
	private String Version="";
	private String AccessType="";
	private String InstuId="";
	private String AcqCode="";
	private String MerId="";
	private String MerOrderNo="";
	private String TranDate="";
	private String TranTime="";
	/**
	 * Stored as text like every other field, so no arithmetic or range check is applied here; ""
	 * means the amount has not been set.
	 */
	private String OrderAmt="";
	private String TranType="";
	private String BusiType="";
	private String CurryNo="";
	private String SplitType="";
	private String SplitMethod="";
	private String MerSplitMsg="";
	private String BankInstNo="";
	private String MerPageUrl="";
	private String MerBgUrl="";
	private String CommodityMsg="";
	private String MerResv="";
	private String TranReserved="";
	private String CardTranData="";
	private String PayTimeOut="";
	private String TimeStamp="";
	private String RemoteAddr="";
	private String RiskData="";
	/**
	 * 卡号
	 */
	private String cardNo="";

	public String getVersion() {
		return Version;
	}
	/**
	 * Each setter in this run replaces the field outright, so calling it twice keeps only the
	 * second value.
	 */
	public void setVersion(String version) {
		Version = version;
	}
	public String getAccessType() {
		return AccessType;
	}
	public void setAccessType(String accessType) {
		AccessType = accessType;
	}
	public String getInstuId() {
		return InstuId;
	}
	public void setInstuId(String instuId) {
		InstuId = instuId;
	}
	public String getAcqCode() {
		return AcqCode;
	}
	public void setAcqCode(String acqCode) {
		AcqCode = acqCode;
	}
	public String getMerId() {
		return MerId;
	}
	public void setMerId(String merId) {
		MerId = merId;
	}
	public String getMerOrderNo() {
		return MerOrderNo;
	}
	public void setMerOrderNo(String merOrderNo) {
		MerOrderNo = merOrderNo;
	}
	public String getTranDate() {
		return TranDate;
	}
	public void setTranDate(String tranDate) {
		TranDate = tranDate;
	}
	public String getTranTime() {
		return TranTime;
	}
	public void setTranTime(String tranTime) {
		TranTime = tranTime;
	}
	public String getOrderAmt() {
		return OrderAmt;
	}
	public void setOrderAmt(String orderAmt) {
		OrderAmt = orderAmt;
	}
	public String getTranType() {
		return TranType;
	}
	public void setTranType(String tranType) {
		TranType = tranType;
	}
	public String getBusiType() {
		return BusiType;
	}
	public void setBusiType(String busiType) {
		BusiType = busiType;
	}
	public String getCurryNo() {
		return CurryNo;
	}
	public void setCurryNo(String curryNo) {
		CurryNo = curryNo;
	}
	public String getSplitType() {
		return SplitType;
	}
	public void setSplitType(String splitType) {
		SplitType = splitType;
	}
	public String getSplitMethod() {
		return SplitMethod;
	}
	public void setSplitMethod(String splitMethod) {
		SplitMethod = splitMethod;
	}
	public String getMerSplitMsg() {
		return MerSplitMsg;
	}
	public void setMerSplitMsg(String merSplitMsg) {
		MerSplitMsg = merSplitMsg;
	}
	public String getBankInstNo() {
		return BankInstNo;
	}
	public void setBankInstNo(String bankInstNo) {
		BankInstNo = bankInstNo;
	}
	public String getMerPageUrl() {
		return MerPageUrl;
	}
	public void setMerPageUrl(String merPageUrl) {
		MerPageUrl = merPageUrl;
	}
	public String getMerBgUrl() {
		return MerBgUrl;
	}
	public void setMerBgUrl(String merBgUrl) {
		MerBgUrl = merBgUrl;
	}
	public String getCommodityMsg() {
		return CommodityMsg;
	}
	public void setCommodityMsg(String commodityMsg) {
		CommodityMsg = commodityMsg;
	}
	public String getMerResv() {
		return MerResv;
	}
	public void setMerResv(String merResv) {
		MerResv = merResv;
	}
	public String getTranReserved() {
		return TranReserved;
	}
	public void setTranReserved(String tranReserved) {
		TranReserved = tranReserved;
	}
	public String getCardTranData() {
		return CardTranData;
	}
	public void setCardTranData(String cardTranData) {
		CardTranData = cardTranData;
	}
	public String getPayTimeOut() {
		return PayTimeOut;
	}
	public void setPayTimeOut(String payTimeOut) {
		PayTimeOut = payTimeOut;
	}
	public String getTimeStamp() {
		return TimeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}
	public String getRemoteAddr() {
		return RemoteAddr;
	}
	public void setRemoteAddr(String remoteAddr) {
		RemoteAddr = remoteAddr;
	}
	public String getRiskData() {
		return RiskData;
	}
	public void setRiskData(String riskData) {
		RiskData = riskData;
	}
	/**
	 * Declared among the methods but initialised to "" like the fields above, so it also starts
	 * empty and is serialized with the rest of the instance state.
	 */
	private String Signature="";
	public String getSignature() {
		return Signature;
	}
	public void setSignature(String signature) {
		Signature = signature;
	}
	/**
	 * Static accessor for the constant; static fields are not part of the serialized instance
	 * state, so this value is not written with the object.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getCardNo() {
		return cardNo;
	}
	/**
	 * "this." is required here because the parameter has the same name as the field; without it
	 * the assignment would only set the parameter to itself and the field would stay unchanged.
	 */
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	
}
