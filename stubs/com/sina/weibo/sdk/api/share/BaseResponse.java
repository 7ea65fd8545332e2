/* Stand-in for the Weibo SDK (not served by any registry): only what this app calls. */
package com.sina.weibo.sdk.api.share;

/** Weibo's answer to a share: errCode 0 done, 1 cancelled, 2 failed. */
public class BaseResponse {
    public int errCode;
}
