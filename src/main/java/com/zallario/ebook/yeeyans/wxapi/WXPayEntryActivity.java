/*
 * Receives payment results from the WeChat SDK and relays them to WXPayPlugin.mCallbackContext,
 * finishing the activity for every code. onNewIntent stores the newer intent and dispatches it
 * again, so an instance that is already running handles a later result too.
 */
package com.zallario.ebook.yeeyans.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zallario.plugins.pay.plugin.WXPayPlugin;

import org.apache.cordova.PluginResult;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	PluginResult mResult;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent keeps getIntent() pointing at the result being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Denied sends "-2", cancelled "-1" and success "0"; any other code closes the activity
		// without a result.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			mResult = new PluginResult(PluginResult.Status.ERROR, "-2");
			WXPayPlugin.mCallbackContext.sendPluginResult(mResult);
			WXPayPlugin.mCallbackContext.error("-2");
			WXPayEntryActivity.this.finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			mResult = new PluginResult(PluginResult.Status.ERROR, "-1");
			WXPayPlugin.mCallbackContext.sendPluginResult(mResult);
			WXPayPlugin.mCallbackContext.error("-1");
			WXPayEntryActivity.this.finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			mResult = new PluginResult(PluginResult.Status.OK, "0");
			WXPayPlugin.mCallbackContext.sendPluginResult(mResult);
			WXPayPlugin.mCallbackContext.success("0");
			WXPayEntryActivity.this.finish();
			break;
		default:
			WXPayEntryActivity.this.finish();
			break;
		}
	}
}
