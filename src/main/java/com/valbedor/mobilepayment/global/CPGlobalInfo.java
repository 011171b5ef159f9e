/*
 * Holds merchant, terminal, key, configuration and current-order data in public static fields
 * shared by the whole process, plus constant codes for each pay mode. Most pay modes come as a
 * triple of int value, two-digit type string and three-letter name. init clears the merchant,
 * terminal, key and configuration fields and the transaction date, time and type, resets Version
 * to "1.0.0", clears the two result fields on Utils, and finally calls AsyGlobalInfo.init, so a
 * single call resets both global holders. Order fields such as merOrderNo, orderAmt and payMode
 * are not cleared by init and keep their values.
 */
package com.valbedor.mobilepayment.global;

import com.valbedor.mobilepayment.utils.Utils;

public class CPGlobalInfo {
	public static String merchantId="";
	public static String instId="";
	public static String reqData="";
	public static String sign="";
	
	/**
	 * userpreference名称
	 */
	public final static String SP_LOCAL_CONFIG="config";
	/**
	 * The int value and the type string carry the same number, but types below 10 are zero-padded:
	 * PAYMODE_SAMSUNG_VALUE is 2 while PAYMODE_SAMSUNG_TYPE is "02", so String.valueOf(2) gives
	 * "2" and does not equal the type. MUP, WX and ALI have a value and a name but no type string.
	 */
	public final static int PAYMODE_MUP_VALUE=0;
	public final static String PAYMODE_MUP_NAME="MUP";
	public final static int PAYMODE_SAMSUNG_VALUE=2;
	public final static String PAYMODE_SAMSUNG_TYPE="02";
	public final static String PAYMODE_SAMSUNG_NAME="SXP";
	public final static int PAYMODE_HUAWEI_VALUE=4;
	public final static String PAYMODE_HUAWEI_TYPE="04";
	public final static String PAYMODE_HUAWEI_NAME="HWP";
	public final static int PAYMODE_ZTE_VALUE=21;
	public final static String PAYMODE_ZTE_TYPE="21";
	public final static String PAYMODE_ZTE_NAME="ZXP";
	public final static int PAYMODE_MI_VALUE=25;
	public final static String PAYMODE_MI_TYPE="25";
	public final static String PAYMODE_MI_NAME="XMP";
	public final static int PAYMODE_MEIZU_VALUE=27;
	public final static String PAYMODE_MEIZU_TYPE="27";
	public final static String PAYMODE_MEIZU_NAME="MZP";
	public final static int PAYMODE_OPPO_VALUE=29;
	public final static String PAYMODE_OPPO_TYPE="29";
	public final static String PAYMODE_OPPO_NAME="OPP";
	/**
	 * Four-digit transaction type codes kept as strings, so they compare with equals rather than
	 * as numbers.
	 */
	public final static String TRAN_TYPE_QUICK_PAY="0004";
	public final static String TRAN_TYPE_UNION_PAY="0005";


	public final static int PAYMODE_LE_VALUE=30;
	public final static String PAYMODE_LE_TYPE="30";
	public final static String PAYMODE_LE_NAME="LSP";
	public final static int PAYMODE_SMARTISAN_VALUE=32;
	public final static String PAYMODE_SMARTISAN_TYPE="32";
	public final static String PAYMODE_SMARTISAN_NAME="CZP";

	public final static int PAYMODE_VIVO_VALUE=33;
	public final static String PAYMODE_VIVO_TYPE="33";
	public final static String PAYMODE_VIVO_NAME="VVP";

	public final static int PAYMODE_WX_VALUE=34;
	public final static String PAYMODE_WX_NAME="WXP";

    public final static int PAYMODE_ALI_VALUE=35;
	public final static String PAYMODE_ALI_NAME="ALP";

	/**
	 * 是否是生产模式
	 */
	public static boolean IS_PRODUCT=false;
	/**
	 * 服务名
	 */
	public static String mode="";
	
	/**
	 * 手机信息等于Build.MODEL
	 */
	public static String terminalModel="";
	/**
	 * 手机android版本号
	 */
	public static String terminalOs="";
	/**
	 * 设备唯一id
	 */
	public static String terminalPhysicalNo="";
	/**
	 * 配置版本号
	 */
	public static String configVersion="";
	/**
	 * sdk升级url
	 */
	public static String updateUrl="";
	/**
	 * 支持的卡类型(1、借记卡，2、信用卡，3、准贷记卡，4、预付卡)
	 */
	public static String cardTypeSupport="";
	/**
	 * （非加密机公钥）
	 */
	public static String pinPublicKey="";
	/**
	 * sdk所用证书版本号
	 */
	public static String keyVersion="";
	
	/**
	 * 配置文件
	 */
	public static String configFile="";
	/**
	 * 配置文件的hash值
	 */
	public static String configFileHash="";
	
	/**
	 * Starts at "1.0.0" and init restores that value instead of clearing it, unlike the other text
	 * fields.
	 */
	public static String Version="1.0.0";

	public static String deviceId="";

	/**
	 * Distinct request codes, 0 and 1, so a handler that receives a code can tell which of the two
	 * permission requests it belongs to.
	 */
	public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE=0;

	public static final int PERMISSION_REQUEST_CAMERA=1;

	public static String pluginSerialNo="";
	/**
	 * A separate field from pinPublicKey; init clears both, so clearing one does not clear the
	 * other.
	 */
	public static String pinPubkey="";
	public static String frontPubKey="";
	public static String myPrivateKey="";
	/**
	 * AsyGlobalInfo.init runs last, after this class's own fields and the two Utils fields have
	 * been reset.
	 */
	public static void init() {
		cardTypeSupport="";
		configFile="";
		configFileHash="";
		configVersion="";
		frontPubKey="";
		instId="";
		IS_PRODUCT=false;
		mode="";
		keyVersion="";
		merchantId="";
		myPrivateKey="";
		pinPubkey="";
		pinPublicKey="";
		pluginSerialNo="";
		reqData="";
		sign="";
		terminalModel="";
		terminalOs="";
		terminalPhysicalNo="";
		tranType="";
		tranDate="";
		tranTime="";
		updateUrl="";
		Version="1.0.0";
		TN="";
		Utils.payResult="";
		Utils.resultInfo=null;
		AsyGlobalInfo.init();
	}

	/**
	 * None of the fields from here down to WX_APP_ID are cleared by init except tranDate,
	 * tranTime, TN and tranType, so the rest carry over into the next order unless a caller sets
	 * them.
	 */
	public static String merOrderNo="";
	public static String tranDate="";
	public static String tranTime="";
	public static String orderAmt="";
	public static String merBgUrl="";
	public static String remoteAddr="";
	public static String TN="";
	public static String payMode="";
	public static String hadPayMode="";

	public static String tranType="";
	public static String riskData="";
	public static String orderInfo="";
	public static String tranreserved="";
	public static String orderJson="";
	public static String WX_APP_ID="";
}
