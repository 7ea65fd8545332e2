/*
 * Checks LoginPlugin's login answers for arguments 3, 2 and 1, the last going to WeChat through
 * WXEntryActivity. Without a client app each answers a 99 code. With Weibo and QQ present, the
 * stubbed SDKs cancel sign-in, giving -11. WeChat's answers are injected by calling onResp
 * directly.
 */
package com.zallario.ebook.yeeyans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zallario.ebook.yeeyans.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Sign-in with Weibo, QQ and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Page page;

    @Before
    public void start() {
        page = Page.start();
    }

    @Test
    public void withoutTheClientAppSignInAnswers99() throws Exception {
        // Argument 2 answers with an n where 3 and 1 answer with an s.
        assertEquals("F09 s99", page.next(page.exec("LoginPlugin", "login", "[\"3\"]")));
        assertEquals("F09 n99", page.next(page.exec("LoginPlugin", "login", "[\"2\"]")));
        assertEquals("F09 s99", page.next(page.exec("LoginPlugin", "login", "[\"1\"]")));
    }

    @Test
    public void weiboAndQqUsersWhoDoNotSignInAnswerMinus11() throws Exception {
        Page.install("com.sina.weibo");
        Page.install("com.tencent.mobileqq");
        // The SsoHandler and Tencent stubs call onCancel at once, so no user ever signs in.
        assertEquals("F09 s-11", page.next(page.exec("LoginPlugin", "login", "[\"3\"]")));
        assertEquals("F09 s-11", page.next(page.exec("LoginPlugin", "login", "[\"2\"]")));
    }

    @Test
    public void weChatAnswersThroughWXEntryActivity() throws Exception {
        Page.install("com.tencent.mm");
        String call = page.exec("LoginPlugin", "login", "[\"1\"]");
        // The login call leaves login in WXEntryActivity's static flagStr before any answer comes.
        assertEquals("login", WXEntryActivity.flagStr);

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A fresh WXEntryActivity, created without an intent, stands in for WeChat's callback each
        // time.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(cancelled);
        assertEquals("F09 s-11", page.next(call));

        call = page.exec("LoginPlugin", "login", "[\"1\"]");
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(denied);
        // ERR_AUTH_DENIED answers -1, unlike a cancel, which answers -11.
        assertEquals("F09 s-1", page.next(call));
    }

    @Test
    public void weChatRefreshMakesBothReceiversRegisterTheAppId() {
        Page.install("com.tencent.mm");
        page.activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Runs the broadcast's delivery to the registered receivers on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // the WeChat SDK tells of each registration; this WeChat is no real one, so it refuses them
        int registrations = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            if (item.msg.startsWith("register app")) {
                registrations++;
            }
        }
        // Two log lines mean that each of two receivers tried to register.
        assertEquals(2, registrations);
    }

    @Test
    public void anotherActionAnswersInvalidAction() throws Exception {
        // Any action other than login answers F07 with an invalid-action message.
        assertEquals("F07 s无效的Action", page.next(page.exec("LoginPlugin", "logout", "[\"1\"]")));
    }
}
