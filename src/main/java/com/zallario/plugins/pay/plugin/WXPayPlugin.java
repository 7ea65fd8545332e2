/*
 * Cordova plugin that starts a WeChat payment for the "wxpayAction" action. execute checks that
 * the WeChat client is installed, then sendWXPay asks the pay server for prepay parameters, builds
 * a PayReq from the JSON reply and sends it through the IWXAPI handle. Failures go back as "-3"
 * for a missing client or "-4" for server, network or parse problems. sendWXPay runs on execute's
 * thread and answers the stored callback only on failure.
 */
package com.zallario.plugins.pay.plugin;

import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zallario.plugins.share.weixin.Util;

import java.net.URLEncoder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayPlugin extends CordovaPlugin {
	
	private PluginResult result;
	/**
	 * Public static and replaced on every execute call, so code elsewhere can reach only the
	 * newest call's context.
	 */
	public static CallbackContext mCallbackContext;
	//微信
	private IWXAPI api;
	

	/**
	 * Returns true once sendWXPay has run, even if that method reported "-4". It returns false for
	 * any other action or when the client is missing.
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		mCallbackContext = callbackContext;
	    /*调用微信支付的方法 wxpayAction*/
		if (action.equals("wxpayAction")) {
			
			/*将该app注册到微信*/
			api = WXAPIFactory.createWXAPI(this.cordova.getActivity(),"YOUR_WECHAT_APP_ID",false);
			if (api.isWXAppInstalled()) { 	//判断是否安装微信客户端
				System.out.println(args.toString());
				
				//1 订单id
				String uuid = args.getString(0);
				//2 客户号
				String userid = args.getString(1);
				//3 ESB号
				String esb = args.getString(2);
				//4 金额
				String total_fee = args.getString(3);
				//5 商品名称
				String body = args.getString(4);
				sendWXPay(uuid, userid, esb, total_fee, body);
				return true;
			}else{
				// "-3" is delivered twice: once as an explicit ERROR PluginResult and once through
				// error().
				result = new PluginResult(PluginResult.Status.ERROR, "-3");
				callbackContext.sendPluginResult(result);
				callbackContext.error("-3");
			}
		}
		return false;
	}

	private void sendWXPay(String orderid, String userid, String esb, String fee, String body) {
		api.registerApp("YOUR_WECHAT_APP_ID");
		//6 支付途径：微信支付
		String pay = "android-wechat";
        try{
		// Carries the same encoded fields as the Alipay query, but the amount goes as total_fee
		// and the product name as body; pay is a fixed value and is not encoded.
		String ducoolurl = "http://pay.appserver.example/index.php/weixin/pay?attachs=1&esb="+
		URLEncoder.encode(esb, "UTF-8")+"&userid="+URLEncoder.encode(userid, "UTF-8")+"&uuid="+URLEncoder.encode(orderid, "UTF-8")+
		"&body="+URLEncoder.encode(body, "UTF-8")+"&total_fee="+URLEncoder.encode(fee, "UTF-8")+
		"&pay="+pay;
		
        Toast.makeText(this.cordova.getActivity(), "获取订单中...", Toast.LENGTH_SHORT).show();
        
        	//访问服务器
            byte[] buf = Util.httpGet(ducoolurl);
            //获取返回值
            if (buf != null && buf.length > 0) {
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String content = new String(buf);
                //将获取到的json值转换成jsonObject对象并赋值
                Log.e("get server pay params:",content);
                JSONObject json = new JSONObject(content);
                // A reply with a retcode key counts as an error whatever its value. Its retmsg
                // must also be present, or getString throws and the catch block reports "-4".
                if(json == null || json.has("retcode") ){
                	
                	//服务器返回错误
                    Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
                    Toast.makeText(this.cordova.getActivity(), "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                    mCallbackContext.error("-4");
                    
                }else{
                	//订单生成成功，正常调起支付
                	PayReq req = new  PayReq();
                	// All seven fields must be present; a missing one throws JSONException, which
                	// the catch below turns into "-4".
                	req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    Toast.makeText(this.cordova.getActivity(), "正常调起支付", Toast.LENGTH_SHORT).show();
                    api.registerApp("YOUR_WECHAT_APP_ID");
            		// sendReq only hands the request to the WeChat client; nothing here reports
            		// success to mCallbackContext.
            		api.sendReq(req);
                }
            } else {
                Log.d("PAY_GET", "服务器请求错误");
                Toast.makeText(this.cordova.getActivity(), "服务器请求错误", Toast.LENGTH_SHORT).show();
                mCallbackContext.error("-4");
            }
        } catch(Exception e) {
            // Any exception, including a malformed JSON reply, ends with "-4" sent twice: once as
            // a PluginResult and once through error().
            Log.e("PAY_GET", "异常：" + e.getMessage());
            result = new PluginResult(PluginResult.Status.ERROR, "-4");
			mCallbackContext.sendPluginResult(result);
			mCallbackContext.error("-4");
        }
	}
}
