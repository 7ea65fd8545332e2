/*
 * Alternative login receiver. onCreate passes the intent to the WeChat SDK, and onResp starts a
 * thread that exchanges the intent's auth code for an access token through handleIntent and
 * sendGetHttp. The thread then reports to LoginPlugin.callcontext according to the response code,
 * passing the token JSON on success, and finishes the activity.
 */
package com.zallario.ebook.yeeyans.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zallario.plugins.shudian.login.LoginPlugin;

import org.apache.cordova.PluginResult;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WXLoginActivity extends Activity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
				false);
		api.handleIntent(getIntent(), this);
	}

	/**
	 * Returns the token JSON, or null after it has itself sent error "-1" to the login callback.
	 */
	private JSONObject handleIntent(Intent data) {
		SendAuth.Resp resp = new SendAuth.Resp(data.getExtras());
		JSONObject json = null;
		try {
			json = sendGetHttp(resp.code);
			// A non-200 reply makes sendGetHttp return null, so this toString throws and the catch
			// below reports the error.
			System.out.println("json:" + json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// 错误
			PluginResult result = new PluginResult(PluginResult.Status.ERROR);
			LoginPlugin.callcontext.sendPluginResult(result);
			LoginPlugin.callcontext.error("-1");
		}
		return json;
	}

	/**
	 * Returns JSON only on HTTP 200, else null; exceptions propagate and the client is always shut
	 * down.
	 */
	private JSONObject sendGetHttp(String code) throws Exception {
		JSONObject jsonObject = null;
		String URI = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
				+ code + "&grant_type=authorization_code";
		HttpGet request = new HttpGet(URI);

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		DefaultHttpClient dClient = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse response = dClient.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				jsonObject = new JSONObject(
						EntityUtils.toString(response.getEntity()));
				return jsonObject;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			dClient.getConnectionManager().shutdown();
		}
		return jsonObject;
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		// Requests coming from WeChat are ignored.
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(final BaseResp resp) {

		// the token request may not run on the main thread that calls onResp
		new Thread() {
			public void run() {
				// The exchange runs for every response code, before the switch looks at it.
				JSONObject json = handleIntent(getIntent());

				// Denied reports "-1" and cancelled reports "-2". Success passes the token JSON,
				// which may be null. Other codes send nothing and only finish.
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					// 用户拒绝授权
					PluginResult result = new PluginResult(PluginResult.Status.ERROR);
					LoginPlugin.callcontext.sendPluginResult(result);
					LoginPlugin.callcontext.error("-1");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					// 用户取消
					result = new PluginResult(PluginResult.Status.ERROR);
					LoginPlugin.callcontext.sendPluginResult(result);
					LoginPlugin.callcontext.error("-2");
					break;
				case BaseResp.ErrCode.ERR_OK:
					// 用户同意
					result = new PluginResult(PluginResult.Status.OK, json);
					LoginPlugin.callcontext.sendPluginResult(result);
					LoginPlugin.callcontext.success("0");
					break;
				}
				finish();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
