/*
 * Receives WeChat SDK callbacks after a login or share and passes each result to a Cordova plugin
 * callback, chosen by the static flagStr ("login", "share" or "pay"). onCreate hands the launching
 * intent to the SDK and, in share mode, posts a bundled image to the timeline through sendWebpage.
 * onResp maps the response code to a plugin result. On a successful login, a background thread
 * exchanges the auth code for a token with sendGetHttp, fetches the profile with getUserInfo and
 * returns nickname, unionid and head image URL. With flagStr left at its default empty string,
 * nothing is reported and the activity only finishes.
 */
package com.zallario.ebook.yeeyans.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zallario.ebook.yeeyans.R;
import com.zallario.plugins.share.sharePlugin;
import com.zallario.plugins.share.weixin.SendToWx;
import com.zallario.plugins.share.weixin.Util;
import com.zallario.plugins.shudian.login.LoginPlugin;
import com.zallario.plugins.shudian.login.weibo.util;

import org.apache.cordova.CallbackContext;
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

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {
	private IWXAPI api;
	private String access_token;
	private String openid;
	private JSONObject json;
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Static and shared by every instance, so it must be set to "login", "share" or "pay" before
	 * this activity starts; any other value makes onCreate and onResp skip all reporting.
	 */
	public static String flagStr = "";
	CallbackContext mCallbackContext;
	PluginResult mResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);

		// Only the presence of the "shareText" extra is checked; sendWebpage never reads its
		// value, and without it the activity closes at once.
		if (flagStr.equals("share")) {
			String shareText = getIntent().getStringExtra("shareText");
			if (shareText != null) {
				sendWebpage(api);
			} else {
				finish();
			}
		}
	}

	public void sendWebpage(IWXAPI api) {
		try {
			// pick one of three bundled images at random
			int imgId = R.drawable.xxt_1;
			// Math.random() is in [0,1), so i is 0, 1 or 2; for example 0.7 * 3 = 2.1 truncates to
			// 2 and picks xxt_3, while the xxt_1 set above covers the default.
			int i = (int) (Math.random() * 3);
			if (i == 0) {
				imgId = R.drawable.xxt_1;
			} else if (i == 1) {
				imgId = R.drawable.xxt_2;
			} else if (i == 2) {
				imgId = R.drawable.xxt_3;
			}
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), imgId);
			WXImageObject imgobj = new WXImageObject(bmp);

			WXMediaMessage msg = new WXMediaMessage(imgobj);
			// The 150x150 thumbnail has to be made from bmp before bmp is recycled below.
			Bitmap thumbbmp = Bitmap
					.createScaledBitmap(bmp, 150, 150, true);
			msg.thumbData = Util.bmpToByteArray(thumbbmp, true);

			msg.title = "";
			msg.description = "";

			bmp.recycle();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Gives a tag plus the current millis, e.g. "webpage1234", which identifies this
			// request in the later response.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			// Only reached when every step succeeded; if anything throws, the error is printed and
			// the activity stays open here.
			finish();
		} catch (Exception e) {
			System.out.println("图片下载失败！");
			e.printStackTrace(); // 打印异常信息
		}
	}

	private String buildTransaction(final String type) {
		// A null type yields just the millis digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Rebuilds the SDK auth response from this activity's intent extras to recover the one-time
	 * code, and rethrows after printing so the caller's catch reports the failure.
	 */
	private JSONObject handleIntent(Intent data) throws Exception {
		SendAuth.Resp resp = new SendAuth.Resp(data.getExtras());
		try {
			return sendGetHttp(resp.code);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns the token JSON on HTTP 200 and null for any other status; network and parse errors
	 * propagate, and the connection manager is shut down in every case. Both connect and read
	 * timeouts are 5000 ms.
	 */
	private JSONObject sendGetHttp(String code) throws Exception {
		JSONObject jsonObject = null;
		String URI = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
				+ code + "&grant_type=authorization_code";
		HttpGet request = new HttpGet(URI);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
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

	/**
	 * Same request pattern as sendGetHttp, but it asks for the profile of openid with the token
	 * and Chinese-language fields.
	 */
	private JSONObject getUserInfo(String accessToken, String openid)
			throws Exception {
		JSONObject jsonObject = null;
		String URI = "https://api.weixin.qq.com/sns/userinfo?access_token="
				+ accessToken + "&openid=" + openid + "&lang=zh_CN";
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
		// Requests coming from WeChat are accepted but ignored.
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		try {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				if (flagStr.equals("login")) {
					// 用户拒绝授权
					mResult = new PluginResult(PluginResult.Status.ERROR, "-1");
					LoginPlugin.callcontext.sendPluginResult(mResult);
					// Login codes are "-1" for denied and "-11" for cancelled. Share uses "-2" for
					// denied and "-1" for cancelled. Pay reports nothing.
					LoginPlugin.callcontext.error("-1");
				} else if (flagStr.equals("share")) {
					mResult = new PluginResult(PluginResult.Status.ERROR, "-2");
					sharePlugin.mCallbackContext.sendPluginResult(mResult);
					sharePlugin.mCallbackContext.error("-2");
				} else if (flagStr.equals("pay")) {
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (flagStr.equals("login")) {
					// 用户取消
					mResult = new PluginResult(PluginResult.Status.ERROR, "-11");
					LoginPlugin.callcontext.sendPluginResult(mResult);
					LoginPlugin.callcontext.error("-11");
				} else if (flagStr.equals("share")) {
					mResult = new PluginResult(PluginResult.Status.ERROR, "-1");
					sharePlugin.mCallbackContext.sendPluginResult(mResult);
					sharePlugin.mCallbackContext.error("-1");
				} else if (flagStr.equals("pay")) {
				}
				break;
			case BaseResp.ErrCode.ERR_OK:
				if (flagStr.equals("login")) {
					// 用户同意
					// the token requests may not run on the main thread that calls onResp
					new Thread() {
						public void run() {
							try {
								json = handleIntent(getIntent());
								// Any "err" substring in the JSON text counts as failure, e.g.
								// {"errcode":..}. A null json from a non-200 reply throws here and
								// ends in the catch below with "-1".
								if (json.toString().contains("err")) {
									mResult = new PluginResult(PluginResult.Status.ERROR);
									LoginPlugin.callcontext.sendPluginResult(mResult);
									LoginPlugin.callcontext.error("-1");
								} else {
									// A reply with neither "err" nor "access_token" returns
									// without sending any result.
									if (json.toString().contains("access_token")) {
										access_token = json.getString("access_token");
										openid = json.getString("openid");
										JSONObject result = getUserInfo(access_token, openid);
										// Re-encodes the text as ISO-8859-1 bytes and decodes them
										// as UTF-8, recovering a nickname whose UTF-8 bytes had
										// been read as Latin-1.
										String nickname = new String(result.getString(
												"nickname")
												.getBytes("ISO-8859-1"), "UTF-8");
										String unionid = result.getString("unionid");
										String headimgurl = result.getString("headimgurl");
										String resultStr = util.setJSONObject("", nickname,
												unionid, headimgurl);
										mResult = new PluginResult(PluginResult.Status.OK,
												resultStr);
										LoginPlugin.callcontext.sendPluginResult(mResult);
										LoginPlugin.callcontext.success("0");
									} else {
										return;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								mResult = new PluginResult(PluginResult.Status.ERROR);
								LoginPlugin.callcontext.sendPluginResult(mResult);
								LoginPlugin.callcontext.error("-1");
							}
						}
					}.start();
				} else if (flagStr.equals("share")) {
					mResult = new PluginResult(PluginResult.Status.OK, "0");
					sharePlugin.mCallbackContext.sendPluginResult(mResult);
					sharePlugin.mCallbackContext.success("0");
				} else if (flagStr.equals("pay")) {
				}
				break;
			default:
				break;
			}
			// Runs for every response code, including unknown ones handled by default.
			finish();
			if (SendToWx.shareFlag) {
				SendToWx.flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 错误
			mResult = new PluginResult(PluginResult.Status.ERROR);
			LoginPlugin.callcontext.sendPluginResult(mResult);
			LoginPlugin.callcontext.error("-1");
		}
	}
}
