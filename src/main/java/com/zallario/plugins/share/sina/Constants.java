package com.zallario.plugins.share.sina;

/**
 * 常量
 */
public interface Constants {
  /** 微博应用的 APP_KEY */
  public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

  /**
   * 微博授权回调页。
   * 
   * <p>
   * 注：授权回调页对移动客户端应用来说对用户是不可见的，但是没有定义将无法使用 SDK 认证登录。
   * </p>
   */
  public static final String REDIRECT_URL = "http://www.app.example/";

  /**
   * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数，
   * 支持传入多个 Scope 权限，用逗号分隔。
   */
  public static final String SCOPE = "email,"
      + "direct_messages_read,direct_messages_write,"
      + "friendships_groups_read,friendships_groups_write,"
      + "statuses_to_me_read,follow_app_official_microblog,"
      + "invitation_write";
}
