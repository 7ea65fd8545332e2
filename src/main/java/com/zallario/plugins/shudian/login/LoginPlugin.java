/*
 * A Cordova plugin that signs a user in through Weibo, QQ or WeChat and passes the result back to
 * JavaScript. The "login" action picks the provider from the first argument: "3" is Weibo, "2" is
 * QQ and "1" is WeChat. If the provider's client app is missing, the call fails with 99. The
 * callback context is kept in a static field because every reply arrives later, from SDK
 * listeners: AuthListener for Weibo, and loginListener then userInfoListener for QQ.
 * onActivityResult passes each activity result on to the Weibo SsoHandler and to Tencent. The
 * WeChat path only sends the auth request, and this class sends no reply for it.
 */
package com.zallario.plugins.shudian.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zallario.ebook.yeeyans.wxapi.WXEntryActivity;
import com.zallario.plugins.shudian.login.weibo.AccessTokenKeeper;
import com.zallario.plugins.shudian.login.weibo.WeiboConstants;
import com.zallario.plugins.shudian.login.weibo.util;
import com.zallario.plugins.tool.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPlugin extends CordovaPlugin {
	
	/*******************************************新浪微博*****************************************************************************/


	/** 微博 Web 授权类，提供登陆等功能  */
	private AuthInfo mAuthInfo;
	
    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;

    /** 微博Web */
    private Oauth2AccessToken mAccessToken;
    /**
     * Written by AuthDialogListener when its session is created.
     */
    public static Oauth2AccessToken accessToken;
	/**
	 * Replaced on every execute call. If a second login starts before the first finishes, both
	 * flows reply to the newer caller.
	 */
	public static CallbackContext callcontext;

    /*******************************************腾讯qq*****************************************************************************/

	private static Tencent mTencent;
	/**
	 * QQaccessToken and openId are static so that initOpenidAndToken can set them.
	 * userInfoListener later reads them to build its reply.
	 */
	private static String QQaccessToken;
	private static String openId;
	private String nickname;
	private String headimgurl;
	private UserInfo userinfo;

	private String APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * First QQ stage. It receives the login result, either straight from mTencent.login or through
	 * onActivityResult.
	 */
	IUiListener loginListener = new IUiListener() {

		PluginResult result;
		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jsonResponse = (JSONObject) response;
				// A null response sends nothing to JavaScript, and an empty JSON object fails with
				// "-1".
				if (null != response) {
					//空响应视为登录失败
					if (jsonResponse != null && jsonResponse.length() == 0) {
						result = new PluginResult(PluginResult.Status.ERROR);
						callcontext.sendPluginResult(result);
						callcontext.error("-1");
					} else {
						// This must run before UserInfo is built. UserInfo reads
						// mTencent.getQQToken(), and the token and openid are set on mTencent only
						// here.
						initOpenidAndToken(jsonResponse);


						//获取用户头像昵称
						userinfo = new UserInfo(cordova.getActivity().getApplicationContext(), mTencent.getQQToken());
						userinfo.getUserInfo(userInfoListener);
					}
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			result = new PluginResult(PluginResult.Status.ERROR,"-1");
			callcontext.sendPluginResult(result);
			callcontext.error("-1");
			System.out.println( "登录失败");

		}

		@Override
		public void onCancel() {
			// "-11" is the cancel code on both the QQ and the Weibo paths.
			result = new PluginResult(PluginResult.Status.ERROR,"-11");
			callcontext.sendPluginResult(result);
			callcontext.error("-11");
			System.out.println( "用户取消登录");
		}
	};

	/**
	 * Second QQ stage. It turns the user profile into the JSON string that JavaScript receives.
	 */
	IUiListener userInfoListener = new IUiListener() {
		PluginResult result;

		@Override
		public void onComplete(Object response) {
			if (null != response) {
				try {
					JSONObject jo = (JSONObject) response;
					System.out.println("json="+jo);
					// getString throws if "nickname" or "figureurl" is missing. The empty catch
					// then leaves the call with no reply.
					nickname = jo.getString("nickname");
					headimgurl = jo.getString("figureurl");

					// The openId goes in the unionid slot. The QQ access token goes in the token
					// slot.
					String jsonObj= util.setJSONObject(QQaccessToken,nickname,openId,headimgurl);
					result = new PluginResult(PluginResult.Status.OK,jsonObj);
					callcontext.sendPluginResult(result);
					callcontext.success(jsonObj);
				} catch (Exception e) {
				}
			}
		}
		// An error or cancel during the profile stage sends nothing back.
		@Override
		public void onError(UiError e) {
		}
		@Override
		public void onCancel() {
		}
	};

	/**************************************************微信*******************************************************************************/
    IWXAPI api;

	@Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    	//请注意callcontext定义在全局变量，供异步方法回调使用

        callcontext = callbackContext;
    	//取得js传递过来的账户信息和资源类别
    	String pid = args.getString(0);
    	System.out.println("login");

        // A "login" whose pid is not "1", "2" or "3" falls through to return false without any
        // callback.
        if ("login".equals(action)) {
			if ("3".equals(pid)){//先看是否安装了微博客户端,3是新浪微博
				try {
					if (Util.isWeiboAppInstalled(this.cordova.getActivity().getApplicationContext())){
						//设置回调函数
						cordova.setActivityResultCallback(this);

						AuthInfo mAuthInfo = new AuthInfo(this.cordova.getActivity().getApplicationContext(), WeiboConstants.APP_KEY, WeiboConstants.REDIRECT_URL, WeiboConstants.SCOPE);
				    	mSsoHandler = new SsoHandler(this.cordova.getActivity(), mAuthInfo);
						mSsoHandler.authorize(new AuthListener());
						return true;
					}else {//未安装微博，返回 “99”
						callbackContext.error("99");
						return true;
					}
				}catch (Exception e) {
					e.printStackTrace();
					callbackContext.error("新浪微博登录失败");
					return true;
				}
	        }else if ("2".equals(pid)) {//腾讯qq，先看是否安装了客户端
				if (Util.isQQClientAvailable(cordova.getActivity().getApplicationContext())) {
					//QQ登录,先初始化
					mTencent = Tencent.createInstance(APP_ID, cordova.getActivity().getApplicationContext());
					ssoLogin(callbackContext);
					return true;
				}else {
					// This path passes the integer 99, while the other two "not installed" paths
					// pass the string "99".
					callbackContext.error(99);
					return true;
				}
			}else if ("1".equals(pid)){
				//微信登录
				//通过WXAPIFactory工厂，获取IWXAPI的实例
				api = WXAPIFactory.createWXAPI(this.cordova.getActivity() , "YOUR_WECHAT_APP_ID", false);
				api.registerApp("YOUR_WECHAT_APP_ID");
				//检测是否安装微信客户端，安装的话向微信终端请求认证
				if (api.isWXAppInstalled()) {
					// This flag is the only state this class sets for the WeChat flow.
					WXEntryActivity.flagStr = "login";
					// 发送授权登录认证请求到微信终端
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo";
					api.sendReq(req);
					return true;
				}else {
					callbackContext.error("99");
					return true;
				}
			}
        } else {
			PluginResult pluginResult = new PluginResult(PluginResult.Status.INVALID_ACTION, "无效的Action");
			callbackContext.sendPluginResult(pluginResult);
			callbackContext.error("删除失败");
		}
        // Reached for an unknown action, after the INVALID_ACTION result, and for an unknown pid.
        return false;
    }
    /**
     * 取消新浪微博登录
     */
    private void sinaCancel(CallbackContext callbackContext) throws Exception {
    	try {
			AccessTokenKeeper.clear(this.cordova.getActivity().getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

		}catch (Exception e) {
			throw e;
		}
	}


	/**
	 * 获取Token、openid、expires_in等信息，可以跟第三方服务器进行交互使用 - 根据Token 与openid相结合来获取关于用户的相关信息。
	 *
	 */
	private boolean ssoLogin(CallbackContext callbackContext) {

		// mTencent.login is posted to the UI thread because Cordova does not call execute on the
		// UI thread.
		Runnable runnable = new Runnable() {
			public void run() {
					mTencent.login(cordova.getActivity(), "all", loginListener);
			}
		};
		cordova.getActivity().runOnUiThread(runnable);
		// Sends the QQ login activity result back to onActivityResult and so on to loginListener.
		cordova.setActivityResultCallback(this);
		return true;
	}

	private boolean logout(CallbackContext callbackContext) {
		mTencent.logout(cordova.getActivity());
		callbackContext.success();
		return true;
	}

	/**
	 * The JSON is built by plain string joining, so a quote inside access_token or userid breaks
	 * the parse. In that case the method returns null. For example, an expires_time of 7200
	 * becomes the string "7200".
	 */
	private JSONObject makeJson(String access_token, String userid, long expires_time) {
		String json = "{\"access_token\": \"" + access_token + "\",  \"userid\": \"" + userid + "\",  \"expires_time\": \"" + String.valueOf(expires_time) + "\"}";
		JSONObject jo = null;
		try {
			jo = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo;
	}
	/**
	 * 处理qq
	 * @param jsonObject
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			QQaccessToken = jsonObject.getString(Constants.PARAM_ACCESS_TOKEN);
			String expires = jsonObject.getString(Constants.PARAM_EXPIRES_IN);
			openId = jsonObject.getString(Constants.PARAM_OPEN_ID);
			System.out.println("当前OpenID："+openId);
			if (!TextUtils.isEmpty(QQaccessToken) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(QQaccessToken, expires);
				mTencent.setOpenId(openId);
			}
		} catch(Exception e) {}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		/**新浪微博*/
		// SSO 授权回调  重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
		if (mTencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, intent, loginListener);
			super.onActivityResult(requestCode, resultCode, intent);
			if (requestCode == Constants.REQUEST_API) {
				if (resultCode == Constants.RESULT_LOGIN) {
					Tencent.handleResultData(intent, loginListener);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mTencent stays null until a QQ login has run, so this check is needed.
		if(null != mTencent) {
			mTencent.releaseResource();
		}
	}
    
    /**新浪微博回调*/
    class AuthListener implements WeiboAuthListener {
    	
    	//向js回调传递数据用到
    	PluginResult pluginResult;

		/**
		 * getUserInfo runs on the plug-in thread pool, since the SDK calls this on the main thread,
		 * and returns null on a non-200 status. The resulting NullPointerException falls into the
		 * catch and reports "-1". The token sent to JS is empty.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            
        	// These values are final so the pool task below can use them.
        	final String access_token =  mAccessToken.getToken();
            final String uid = mAccessToken.getUid();
            System.out.println(uid);
            
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
		            try {
		            	JSONObject json = util.getUserInfo(access_token, uid);
			            nickname = json.getString("screen_name");
			            headimgurl = json.getString("profile_image_url");
			          String jsonObj= util.setJSONObject("",nickname,uid,headimgurl);
	            
			            pluginResult = new PluginResult(PluginResult.Status.OK,jsonObj);
			            callcontext.sendPluginResult(pluginResult);
			            // After the OK result carrying the profile JSON, success is also called
			            // with "0".
			            callcontext.success("0");

					} catch (Exception e) {
						e.printStackTrace();
						pluginResult = new PluginResult(PluginResult.Status.ERROR);
			            callcontext.sendPluginResult(pluginResult);
			            callcontext.error("-1");
					}
                }
            });
		}

		@Override
		public void onCancel() {
			pluginResult = new PluginResult(PluginResult.Status.ERROR,"-11");
            callcontext.sendPluginResult(pluginResult);
            callcontext.error("-11");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Any Weibo SDK exception is reported as "-1".
			pluginResult = new PluginResult(PluginResult.Status.ERROR);
            callcontext.sendPluginResult(pluginResult);
            callcontext.error("-1");
		}
    	
    }
}
