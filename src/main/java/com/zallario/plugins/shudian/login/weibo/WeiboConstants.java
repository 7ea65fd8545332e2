/*
 * Weibo app key, redirect page and permission scope, which LoginPlugin passes to AuthInfo.
 */
package com.zallario.plugins.shudian.login.weibo;

public interface WeiboConstants {
	/**
	 * 第三方应用appkey，输入自己申请的 appkey
	 */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	/**
	 * 第三方应用的回调页，输入自己指定的回调页
	 */
	public static final String REDIRECT_URL =  "http://login.example/index.php/user/login";

	/**
	 * Comma-separated scope names, joined into a single string for the authorization request.
	 */
	public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

}
