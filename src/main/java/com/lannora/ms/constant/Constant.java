package com.lannora.ms.constant;

/**
 * Constants shared by the screens and the web service calls.
 */
public class Constant {

	/** The carrier's server; the JVM property mvnowx.url points the app at another one. */
	public static final String SERVER_URL = System.getProperty("mvnowx.url", "http://203.0.113.10/MVNO-WX");

	/** Login with the service password. */
	public static final String PASSWORD_SERVICE = "service";

	/** Login with a dynamic password sent by SMS. */
	public static final String PASSWORD_DYNAMIC = "dynamic";

	/** Kind of the running WeChat payment: 0 order, 1 or -1 recharge. */
	public static int WX_PAY_TYPE;

	/** The page an order payment returns to. */
	public static String WX_PAY_RETURNURL;
}
