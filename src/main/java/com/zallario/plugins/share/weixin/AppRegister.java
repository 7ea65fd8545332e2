/*
 * Broadcast receiver that registers this app with the WeChat client each time it receives a
 * broadcast, using a fresh IWXAPI created without an app id.
 */
package com.zallario.plugins.share.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信注册到平台
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}
}
