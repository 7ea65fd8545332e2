/*
 * Relay activity for WeChat sharing: it forwards the share text to WXEntryActivity and, once the
 * user comes back, reports "-1" through sharePlugin's callback unless the static success flag has
 * been set.
 */
package com.zallario.plugins.share.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallario.ebook.yeeyans.wxapi.WXEntryActivity;
import com.zallario.plugins.share.sharePlugin;

import org.apache.cordova.PluginResult;

/**
 * 微信分享
 */
public class SendToWx extends Activity {

  private static final int THUMB_SIZE = 120;
  //onResume 次数标识
  public int resumeCount = 0;
  
  //微信是否分享成功的标识
  public static boolean flag;
  //是否是微信分享的标志
  public static boolean shareFlag;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    shareFlag = true;
    // A missing extra ends the activity without sending any result to the callback.
    String s = this.getIntent().getStringExtra("shareText");
    if(s != null){
       this.sendToWx(s);
    }else{
        finish();
    }
  }
  
  public void sendToWx(String shareText){
      Intent intent = new Intent(this,WXEntryActivity.class);
      intent.putExtra("shareText", shareText);
      startActivity(intent);
  }
  
  private String buildTransaction(final String type) {
    // A null type gives just the millisecond time; otherwise the type is prefixed, e.g. "text" and
    // 1500000000000 give "text1500000000000".
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }
  
  /** 监听微信完成分享退出当前页面，分享失败时返回失败 */
  @Override
  protected void onResume() {
    super.onResume();
    System.out.println("onResume~~~~~~~~~~SendToWx");
    //利用resume次数来判断是否是分享关闭后的Resume
    if(1==resumeCount){
        // The second resume means the user has returned from WeChat; flag is reset so the next
        // share starts false, and the activity finishes either way.
        if(flag){//分享关闭后的回调并且分享成功则flag将会变为True
            flag = false;
        }else{//微信分享关闭却分享失败
            PluginResult result =new PluginResult(PluginResult.Status.ERROR, "-1");
            sharePlugin.mCallbackContext.sendPluginResult(result); 
            sharePlugin.mCallbackContext.error("-1");
        }
        this.finish();
    } else{
        resumeCount = 1;
    }
  }
  
}
