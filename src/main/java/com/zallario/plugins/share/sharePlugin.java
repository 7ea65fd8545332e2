/*
 * Cordova plugin that, for the "share" action, reads a platform code from the first argument and
 * hands the share to a separate Android activity: "0" opens the Weibo share screen and "1" the
 * WeChat one. The current activity and callback go into static fields so those activities can
 * report the outcome later through the same callback. If the chosen client app is not installed,
 * "-3" is returned at once; any other action gets INVALID_ACTION.
 */
package com.zallario.plugins.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zallario.ebook.yeeyans.wxapi.WXEntryActivity;
import com.zallario.plugins.share.sina.Constants;
import com.zallario.plugins.share.sina.WBShareActivity;
import com.zallario.plugins.share.weixin.SendToWx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class sharePlugin extends CordovaPlugin{

	private IWeiboShareAPI mWeiboShareAPI = null;
	
	WXEntryActivity sendToWXActivity;
	
	//微信
	public static IWXAPI api;
	//微信分享的状态
	public static String wxState;
	
	//分享文本
	public static String shareText;
	/** 链接url */
	public static String linkUrl;
	/** 图片url */
	public static String imageUrl;
	
	//结果码
	public static PluginResult result;
	/**
	 * Static so WBShareActivity and SendToWx can send the final result; each execute call replaces
	 * it, so only the latest request's callback is answered.
	 */
	public static CallbackContext mCallbackContext;
	
	public static Context context;
	public static Activity activity;
	
	@Override
	public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
		boolean handled = false;
		// Must be set before either share activity starts, since WBShareActivity copies context
		// and activity from these fields when it is constructed.
		context = this.cordova.getActivity();
		activity = this.cordova.getActivity();
		// Read before the action check, so a call with no first argument throws JSONException even
		// for an unknown action.
		String platform = args.getString(0);
		mCallbackContext = callbackContext;
		if("share".equals(action)){
			/** 新浪微博分享 */
			if (platform.equals("0")) {
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, Constants.APP_KEY);
				if(mWeiboShareAPI.isWeiboAppInstalled()){//判断微博客户端是否存在
					Intent intent = new Intent(context,WBShareActivity.class);
					intent.putExtra(WBShareActivity.KEY_SHARE_TYPE, WBShareActivity.SHARE_ALL_IN_ONE);//启动分享
					context.startActivity(intent);
				}else{//客户端不存在
					result = new PluginResult(PluginResult.Status.ERROR, "-3");
					callbackContext.sendPluginResult(result); 
					callbackContext.error("-3"); 
				}
			}else if(platform.equals("1")){//微信分享
				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
				// 将该app注册到微信
				api.registerApp("YOUR_WX_APP_ID");
				
				if(api.isWXAppInstalled()){//是否安装了微信客户端
					WXEntryActivity.flagStr = "share";//微信分享标识供外部分享调用
					Intent intent = new Intent(context,SendToWx.class);
					// SendToWx finishes at once when this extra is null, so a non-null value is
					// needed for the share to go on.
					intent.putExtra("shareText", "shareText");
					context.startActivity(intent);
				}else{
					result = new PluginResult(PluginResult.Status.ERROR, "-3");
					callbackContext.sendPluginResult(result); 
					callbackContext.error("-3");
				} 
			}
			// Reached for every platform value, including ones other than "0" and "1", which send
			// no result to the callback.
			handled = true;
		}else{
			result = new PluginResult(PluginResult.Status.INVALID_ACTION);
			callbackContext.sendPluginResult(result); 
			callbackContext.error("无效的动作");
		}
		return handled;
	}

}
