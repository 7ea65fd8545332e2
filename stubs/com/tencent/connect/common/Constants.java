/* Stand-in for the QQ SDK (not served by any registry): only what this app calls. */
package com.tencent.connect.common;

public class Constants {
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String PARAM_EXPIRES_IN = "expires_in";
    public static final String PARAM_OPEN_ID = "openid";
    public static final int REQUEST_API = 10100;
    public static final int RESULT_LOGIN = 10101;
}
