/* Stand-in for the QQ SDK (not served by any registry): only what this app calls. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /** QQ's servers are not part of this build: a user is only known when signed in. */
    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, mToken.isSessionValid() ? "no QQ server" : "not signed in"));
    }
}
