package com.zallario.plugins.shudian.login.wx;

public class WXConstants {

	//微信登录 公众号 APP_ID
	public static final String APP_ID = "YOUR_WX_APP_ID";
	
	//商户号
	public static final String MCH_ID = "YOUR_MCH_ID";
	
	//密钥
	public static final String API_KEY = "YOUR_API_KEY";
}
