/*
 * Registers WXConstants.APP_ID with the WeChat SDK each time this receiver gets a broadcast, using
 * a new IWXAPI built from the receiving context.
 */
package com.zallario.plugins.shudian.login.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(WXConstants.APP_ID);
	}
}
