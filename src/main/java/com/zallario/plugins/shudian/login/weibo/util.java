/*
 * Static helpers for the login plugins. They check whether Wi-Fi is enabled, fetch a QQ openid or
 * a Weibo user profile over HTTP GET, and build the JSON string sent to JavaScript. Both HTTP
 * helpers use 5-second connect and read timeouts and rethrow any failure. They also shut their
 * client down in every case. A non-200 status gives an empty openid or a null profile rather than
 * an exception.
 */
package com.zallario.plugins.shudian.login.weibo;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class util {
    /***
     * 判断是否存在Wifi连接
     * 
     * @param context
     * @return
     */
    public static boolean isWifiOpen(Context context) {
        // True only in WIFI_STATE_ENABLED. The enabling, disabling and unknown states return
        // false, and the radio being on does not mean a network is connected.
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        return (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
    }

	/**
	 *	获取用户的openID
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public static String getOpenID(String token) throws Exception {
		String URI = "https://graph.qq.com/oauth2.0/me" + "?access_token="
				+ token;

		String openid = "";
		HttpGet request = new HttpGet(URI);
		HttpParams httpParams = new BasicHttpParams();

		// 设置请求超时5秒钟 根据业务调整
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);

		// 设置等待数据超时5秒钟 根据业务调整
		HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);

		DefaultHttpClient dClient = new DefaultHttpClient(httpParams);
		try {
			HttpResponse response = dClient.execute(request);
			// 判断是否请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				String json = EntityUtils.toString(response.getEntity());

				JSONObject jObject = new JSONObject(json);
				// Throws if the body is not a JSON object or has no "openid". On a non-200 status
				// this line is skipped, and "" is returned.
				openid = jObject.getString("openid");
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The finally block shuts the client down on both success and exception, so
			// connections are released either way.
			dClient.getConnectionManager().shutdown();
		}
		return openid;
	}
	
	public static JSONObject getUserInfo(String access_token, String uid) throws Exception {
		JSONObject jsonObject = null;
		String URI = "https://api.weibo.com/2/users/show.json"
				+ "?access_token=" + access_token + "&uid=" + uid;

		HttpGet request = new HttpGet(URI);

		HttpParams httpParams = new BasicHttpParams();

		// 设置请求超时5秒钟 根据业务调整
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);

		// 设置等待数据超时5秒钟 根据业务调整
		HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);

		DefaultHttpClient dClient = new DefaultHttpClient(httpParams);
		try {
			HttpResponse response = dClient.execute(request);

			// 判断是否请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				String json = EntityUtils.toString(response.getEntity());
				jsonObject = new JSONObject(json);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			dClient.getConnectionManager().shutdown();
		}

		// null when the status is not 200, so callers must check before reading fields.
		return jsonObject;
	}
	
	/**
	 * 组建传给插件js的json对象
	 * 
	 * @return
	 */
	public static String setJSONObject(String token, String nickname, String unionid, String headimgurl) {
		// String.valueOf turns a null argument into the text "null", and quote escapes each value.
		// For example, token "" and nickname "Ann" give "token": "" and "nickname": "Ann".
		String json = "{\"token\": " + JSONObject.quote(String.valueOf(token)) + ", \"nickname\": " + JSONObject.quote(String.valueOf(nickname)) + ", \"unionid\": " + JSONObject.quote(String.valueOf(unionid))
				+ ",  \"headimgurl\": " + JSONObject.quote(String.valueOf(headimgurl)) + "}";
		try {
			 // The parsed object is thrown away. It only checks that the string parses, and any
			 // failure is printed while the same string is still returned.
			 new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
