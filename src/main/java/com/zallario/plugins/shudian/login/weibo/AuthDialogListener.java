/*
 * A Weibo auth listener that builds an access token from the returned bundle and stores it in
 * LoginPlugin.accessToken. If the session is valid, a new thread fetches the user's screen_name
 * and replies with "uid&nickname". Replies go through LoginPlugin.callcontext, which must already
 * be set by LoginPlugin.execute. An invalid session or a failed fetch replies with ERROR, while
 * cancel and SDK exceptions send nothing.
 */
package com.zallario.plugins.shudian.login.weibo;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zallario.plugins.shudian.login.LoginPlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.cordova.PluginResult;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AuthDialogListener implements WeiboAuthListener {

	public static final String TAG = "sinasdk";

	@Override
	public void onComplete(Bundle values) {
		final String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		final String uid = values.getString("uid");
		// isSessionValid is checked right after this. An empty or expired token sends ERROR at
		// once, with no network call.
		LoginPlugin.accessToken = new Oauth2AccessToken(token, expires_in);
		if (LoginPlugin.accessToken.isSessionValid()) {
			System.out.println("微博返回值为：" + uid);
			// The SDK calls this on the main thread, where no network request may run.
			new Thread() {
				public void run() {
					try {
						String nickName = getNickname(uid, token);
						if (nickName.equals(null)) {
							LoginPlugin.callcontext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
						}
						System.out.println("微博返回值为："+uid+"&"+nickName);
						// For uid "123" and nickname "Ann", JavaScript gets "123&Ann".
						LoginPlugin.callcontext.sendPluginResult(new PluginResult(PluginResult.Status.OK, uid + "&"
								+ nickName));

					} catch (Exception e) {
						e.printStackTrace();
						LoginPlugin.callcontext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
					}
				}
			}.start();
		} else {
			LoginPlugin.callcontext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
		}

	}

	/**
	 * Cancel sends no result, so the JavaScript call never completes.
	 */
	@Override
	public void onCancel() {
	}

	/**
	 * Reads the whole body without checking the HTTP status. A body that is not JSON, or has no
	 * screen_name, throws, and run() turns that into ERROR.
	 */
	private String getNickname(String uid, String access_token) throws Exception {

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet("https://api.weibo.com/2/users/show.json?uid=" + uid
					+ "&access_token=" + access_token);

			HttpResponse response = httpClient.execute(request);
			BufferedReader input = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";

			// Lines are joined with no separator. That is enough here because JSON parsing ignores
			// line breaks.
			while ((line = input.readLine()) != null) {
				sb.append(line);
			}
			input.close();

			// 从返回文本中读取 screen_name 的值
			String jsonString = sb.toString();
			return new JSONObject(jsonString).getString("screen_name");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
	}

}
