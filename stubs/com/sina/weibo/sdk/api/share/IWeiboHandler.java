/* Stand-in for the Weibo SDK (not served by any registry): only what this app calls. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
