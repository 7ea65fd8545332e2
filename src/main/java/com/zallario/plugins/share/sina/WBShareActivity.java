/*
 * Activity that shares an image to the Weibo client and reports the outcome to the JavaScript
 * caller through sharePlugin's static callback. onCreate registers with the Weibo SDK and, on a
 * fresh start, sends a message holding one of the bundled drawables. The Weibo client's reply
 * comes back through onNewIntent, or through onCreate after recreation, and lands in onResponse.
 * onResponse maps the reply code to a plugin result and finishes; if the user returns with no
 * reply, the second onResume reports "-1". sharePlugin.execute must have run first, because the
 * context, activity and callback are taken from its static fields.
 */
package com.zallario.plugins.share.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.zallario.ebook.yeeyans.R;
import com.zallario.plugins.share.sharePlugin;
import com.zallario.plugins.share.weixin.Util;
import com.zallario.plugins.shudian.login.weibo.AccessTokenKeeper;

import java.io.File;

import org.apache.cordova.PluginResult;

/**
 * 微博分享
 */
public class WBShareActivity extends Activity implements IWeiboHandler.Response {
  private static final String TAG = "WBShareActivity";

  /** 新浪微博客户端分享 */
  public static final int SHARE_CLIENT = 1;
  /** 图文分享 */
  public static final int SHARE_ALL_IN_ONE = 2;

  /** 微博分享接口实例 */
  private IWeiboShareAPI mWeiboShareAPI = null;

  /** 分享类型 */
  private int mShareType = SHARE_CLIENT;

  public static final String KEY_SHARE_TYPE = "key_share_type";

  /**
   * Never assigned in this class, so sendToSinaWeiboMessage sends an empty token string.
   */
  private Oauth2AccessToken accessToken;

  /** 分享结果已返回的标识 */
  private boolean flag;

  /** 微博 Web 授权类，提供登陆等功能 */
  private SsoHandler mSsoHandler;
  /** onResume 次数标识 */
  private int resumeCount = 0;
  
  /**
   * Copied from sharePlugin's static fields when the activity object is constructed, so they are
   * null if execute has not run in this process.
   */
  private Context context = sharePlugin.context;
  private Activity activity = sharePlugin.activity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 创建微博分享接口实例
    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, Constants.APP_KEY);
    
    mWeiboShareAPI.isWeiboAppInstalled();
    AuthInfo mAuthInfo = new AuthInfo(context, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
    // 注册第三方应用到微博客户端中
    mWeiboShareAPI.registerApp();
    // Kept so onActivityResult can forward the SSO authorization result to it.
    mSsoHandler = new SsoHandler(activity, mAuthInfo);

    // Only a fresh start sends the share; after the system recreates the activity, the pending
    // Weibo reply is read from the intent instead, so the message is not sent twice.
    if (savedInstanceState == null) {
      sendToSinaWeiboMessage();//通过客户端分享信息
    }
    
    // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
    // 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
    // 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
    // 失败返回 false，不调用上述回调
    if (savedInstanceState != null) {
      // Prints whether the intent held a Weibo reply; when true, onResponse has already run.
      System.out.println(mWeiboShareAPI.handleWeiboResponse(getIntent(), this));
    }
  }
  
  /**
   * 分享信息到新浪微博客户端
   */
  public void sendToSinaWeiboMessage() {
      /** 初始化分享消息对象 */
      WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

      /** 分享图片 */
      ImageObject imageObject = getImageObj();

      weiboMessage.imageObject = imageObject;// 图片消息对象

      SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
      // The current time in milliseconds gives each request its own transaction id, e.g.
      // "1500000000000".
      request.transaction = String.valueOf(System.currentTimeMillis());
      request.multiMessage = weiboMessage;
      
      AuthInfo mAuthInfo = new AuthInfo(context, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
      String token = "";
      if (accessToken != null) {
          token = accessToken.getToken();
      }
      // If the Weibo client asks for authorization, onComplete parses the returned bundle into a
      // token and saves it with AccessTokenKeeper; errors and cancellation are only printed.
      mWeiboShareAPI.sendRequest(activity, request, mAuthInfo, token, new WeiboAuthListener() {
          
          @Override
          public void onWeiboException( WeiboException e ) {
            System.out.println("微博异常");
          }
          
          @Override
          public void onComplete( Bundle bundle ) {
            System.out.println("onComplete");
              Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
              AccessTokenKeeper.writeAccessToken(context, newToken);
          }
          
          @Override
          public void onCancel() {
            System.out.println("取消");
          }
      });
  }

  /**
   * 创建文本消息对象。
   * 
   * @param shareText
   *        分享的文本
   * @return 文本消息对象
   */
  private TextObject getTextObj(String shareText) {
      TextObject textObject = new TextObject();
      textObject.text = shareText;
      return textObject;
  }

  
  /**
   * 创建多媒体（网页）消息对象。
   * 
   * @return 多媒体（网页）消息对象。
   */
  private WebpageObject getWebpageObj() {
      String linkUrl = sharePlugin.linkUrl;
      WebpageObject mediaObject = new WebpageObject();
      mediaObject.identify = Utility.generateGUID();
      mediaObject.actionUrl = linkUrl;
      mediaObject.defaultText = "儿童读酷分享页面";
      return mediaObject;
  }
  
  private ImageObject getImageObj() {
      ImageObject imageObject = new ImageObject();
      int resId = R.drawable.xxt_1;
      // random is 0 to 3: 0, 1 and 2 pick xxt_1, xxt_2 and xxt_3, while 3 keeps the initial xxt_1,
      // so xxt_1 is chosen for two of the four values.
      int random = (int)(Math.random()*4);
      if(random == 0){
          resId = R.drawable.xxt_1;
      }else if(random == 1){
          resId = R.drawable.xxt_2;
      }else if(random == 2){
          resId = R.drawable.xxt_3;
      }
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
      imageObject.setImageObject(bitmap);
      return imageObject;
  }

  /**
   * 下载URL网络图片并创建图片消息对象。
   * 
   * @return 图片消息对象。
   */
  private ImageObject getUrlImageObj() {
      ImageObject imageObject = new ImageObject();
      try {
        // Downloads sharePlugin.imageUrl to one fixed file on external storage, so each call
        // overwrites the image saved by the previous one.
        String path = sharePlugin.imageUrl;
        File temp = new File(Environment.getExternalStorageDirectory()
            + "/temp/");// 在SDcard生成下载目录
        if (!temp.exists()) {
          temp.mkdirs();// 创建目录
        }
        File f = new File(Environment.getExternalStorageDirectory()
            + "/temp/UrlImage.jpg");
        if (!f.exists()) {
          f.createNewFile();
        }

        Util util = new Util();
        // The file is decoded even when httpDownload returns false; any exception is printed and
        // the ImageObject is returned with no image set.
        if (util.httpDownload(path, f.getAbsolutePath())) {
          System.out.println("图片下载完成！");
        }
        // 获取文件地址 转化为bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());

        imageObject.setImageObject(bitmap);
      } catch (Exception e) {
          System.out.println("图片下载失败！");
          e.printStackTrace();
      }
      return imageObject;
  }

  /**
   * Weibo returns to this activity with a new intent after sharing; passing it to
   * handleWeiboResponse triggers onResponse when it carries a reply.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    System.out.println("onNewIntent" + intent);
    // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
    // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
    // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
    mWeiboShareAPI.handleWeiboResponse(intent, this);
  }
  
  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
      super.onActivityResult(requestCode, resultCode, data);
      // SSO 授权回调
      if (mSsoHandler != null) {
          mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
      }
  }
  
  @Override
  protected void onPause() {
    super.onPause();
  }
  
  /** 监听微博完成分享退出当前页面，未收到分享结果时返回失败 */
  @Override
  protected void onResume() {
    super.onResume();
    //利用resume次数来判断是否是分享关闭后的Resume
    if(1==resumeCount){
        // The first onResume, right after onCreate launches Weibo, only sets the counter; the
        // second comes when the user returns, and with no reply seen by onResponse the caller gets
        // "-1" before the activity finishes.
        if(flag){//分享关闭后的回调并且已收到分享结果则flag为True
            this.finish();
        }else{//分享关闭后的回调却没有分享结果
            PluginResult result =new PluginResult(PluginResult.Status.ERROR, "-1");
            sharePlugin.mCallbackContext.sendPluginResult(result); 
            sharePlugin.mCallbackContext.error("-1");
        }
        this.finish();
    } else{
        resumeCount = 1;
    }
  }
  
  @Override
  public void onResponse( BaseResponse baseResp ) {
      // Set first so a later onResume knows a result was already sent and does not also report
      // "-1".
      flag = true;
      // Codes 0, 1 and 2 become "0" as OK, and "-1" and "-2" as errors; any other code sends
      // nothing and leaves the activity open.
      switch (baseResp.errCode) {
      case 0://成功
        PluginResult result =new PluginResult(PluginResult.Status.OK, "0");
        sharePlugin.mCallbackContext.sendPluginResult(result); 
        sharePlugin.mCallbackContext.success("0");
        //本界面执行完毕就关闭
        this.finish();
        break;
      case 1://取消
        result =new PluginResult(PluginResult.Status.ERROR, "-1");
        sharePlugin.mCallbackContext.sendPluginResult(result); 
        sharePlugin.mCallbackContext.error("-1");
        //本界面执行完毕就关闭
        this.finish();
        break;
      case 2://失败
        result =new PluginResult(PluginResult.Status.ERROR, "-2"); 
        sharePlugin.mCallbackContext.sendPluginResult(result); 
        sharePlugin.mCallbackContext.error("-2");
        //本界面执行完毕就关闭
        this.finish();
        break;
      }
  }

}
