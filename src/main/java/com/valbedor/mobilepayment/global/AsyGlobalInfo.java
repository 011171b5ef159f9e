/*
 * Keeps process-wide state for network requests and SDK settings in public static fields that any
 * class can read or write, together with the fixed response codes callers compare results against.
 * The server address fields are set at load and are not touched by init, so httpURL keeps its
 * value across a reset. init puts the session, network, display and capability fields back to
 * their starting values so a new run does not see data left by the previous one.
 */
package com.valbedor.mobilepayment.global;

import com.valbedor.mobilepayment.other.HttpRequestTask;
import com.valbedor.mobilepayment.other.TaskExecutor;

/**
 * 全局变量
 *
 */
public class AsyGlobalInfo{
	/**
	 *  生产环境
	 */
	public static String ProdHttpURL="https://mobile.pay.example/CPPayWeb";
	/**
	 * 生产环境IP地址
	 */
	public static String StrutsProHttpURL="https://203.0.113.10/CPPayWeb";
	/**
	 *  外部测试地址
	 */
	public static String OutTestHttpURL="https://payment-dev.pay.example/CPPayWeb";
	/**
	 *  内部测试地址
	 */
	public static String InnerTestHttpURL="http://203.0.113.11:9080/CPPayWeb";
	/**
	 *  开发测试地址（本地测试用）
	 */
	public static String LocalTestHttpURL="http://172.17.195.37:9080/CPPayWeb";
	/**
	 *  内部预生产地址
	 */
	public static String InnerPreProdHttpURL="https://203.0.113.12/CPPayWeb";
	/**
	 *  外部预生产地址
	 */
	public static String OuterPreProdHttpURL="https://mobile-test.pay.example/CPPayWeb";
	/**
	 * 调试使用
	 */
	public static String DevHttpURL="http://203.0.113.13:9080/CPPayWeb";
	/**
	 * SDK使用的URL
	 */
	public static String httpURL="";
	/**
	 * 当前处理任务, 以控制关闭
	 */
	public static HttpRequestTask currentHttpTask=null;
//	1: WIFI;
//	2: Cmnet;
//	3: Cmwap;
//	4: Uninet;  
	public static byte netWorkClass=0;
	/**
	 * Start empty and are cleared again by init, so a new session never reuses the previous cookie
	 * or session id.
	 */
	public static String cookie="";
	public static String sessionID="";// 注册时的sessionID
	/**
	 * Unlike the other text fields this one starts as null and init sets it back to null, so
	 * readers must check for null rather than for "".
	 */
	public static String netResult=null;
	public static String respCode="";
	public static String respDesc="";
	/**
	 * Stays null until some caller assigns an executor; init sets it back to null.
	 */
	public static TaskExecutor taskExecutor;
	//以下是返回码定义
	/**
	 * 业务处理成功
	 */
	public static final String CODE_TRANSACTION_SUCCESS = "0000";
	/**
	 * 超时
	 * */
	public static final String CODE_TIME_OUT = "9801";
	/**
	 * 用户取消
	 * */
	public static final String CODE_EXIT = "9802";
	/**
	 * 解密失败
	 * */
	public static final String CODE_DECODE_FAIL = "9803";
	/**
	 * 其他未知错误
	 * */
	public static final String CODE_UNKOWN_ERROR = "9804";
	/**
	 * 参数校验失败
	 * */
	public static final String CODE_PARAM_VERIFY_FAIL = "9805";
	/**
	 * 交易状态未知
	 * */
	public static final String CODE_STATUS_UNKOWN = "9806";
	/**
	 * 下单失败
	 * */
	public static final String CODE_ORDER_ADD_FAIL = "9807";
	/**
	 * 获取设备id失败
	 * */
	public static final String CODE_DEVICE_ID_FAIL = "9808";
	/**
	 * 默认配置失败
	 * */
	public static final String CODE_FACE_PARAM_CONF_FAIL = "9809";
	/**
	 * 默认参数配置失败
	 * */
	public static final String CODE_PARAM_CONF_FAIL = "9810";
	/**
	 * 交易失败
	 * */
	public static final String CODE_TRANSACTION_FAIL = "9891";
	
	/**
	 * Default of 20, which init restores.
	 */
	public static int TEXTSIZE=20;

    public static boolean bigOrSmallTag = false;
    public static boolean jianpanps = true;
    
    //规则
    public static String sdkRegular="";
    
    //插件是否可用
    public static boolean deviceOK=false;
    
    //人脸是否可用
    public static boolean faceOK=false;

	/**
	 * Each value set here equals the field's declared starting value, so calling init returns
	 * these fields to their load-time state; the URL fields are left as they are.
	 */
	public static void init(){
		sessionID="";
		cookie="";
		netResult=null;
		// Only drops the reference to the current task; nothing here stops or cancels the task
		// itself.
		currentHttpTask=null;
		netWorkClass=0;
		respCode="";
		respDesc="";
		bigOrSmallTag = false;
		jianpanps = true;
		taskExecutor=null;
		TEXTSIZE=20;
		sdkRegular="";
		deviceOK=false;
		faceOK=false;
	}
	
}
