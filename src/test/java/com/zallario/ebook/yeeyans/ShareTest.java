/*
 * Checks what sharePlugin's share action answers the page: argument 0 goes to Weibo through
 * WBShareActivity, and 1 goes to WeChat through SendToWx and WXEntryActivity. Each test starts a
 * fresh page, makes the client apps present with Page.install, and injects their answers by hand.
 */
package com.zallario.ebook.yeeyans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zallario.ebook.yeeyans.wxapi.WXEntryActivity;
import com.zallario.plugins.share.sina.WBShareActivity;
import com.zallario.plugins.share.weixin.SendToWx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sharing a picture to Weibo and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Page page;

    @Before
    public void start() {
        page = Page.start();
    }

    /** Plays Android: starts the activity the app asked for. */
    private <T extends android.app.Activity> ActivityController<T> startedActivity(Class<T> type) {
        // Takes the intent that the page's activity last asked Android to start, checks its
        // target, and runs that activity through create, start and resume with it.
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void withoutTheClientAppShareAnswersMinus3() throws Exception {
        // Neither client app is installed here, so both targets answer F09 s-3.
        assertEquals("F09 s-3", page.next(page.exec("sharePlugin", "share", "[\"0\"]")));
        assertEquals("F09 s-3", page.next(page.exec("sharePlugin", "share", "[\"1\"]")));
    }

    @Test
    public void weiboShareAnswersWhatWeiboAnswers() throws Exception {
        Page.install("com.sina.weibo");
        String call = page.exec("sharePlugin", "share", "[\"0\"]");
        ActivityController<WBShareActivity> share = startedActivity(WBShareActivity.class);

        // The Weibo stub reads this errCode from the new intent and hands it to the activity's
        // handler; 0 means done.
        share.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 0));
        assertEquals("S01 s0", page.next(call));

        call = page.exec("sharePlugin", "share", "[\"0\"]");
        share = startedActivity(WBShareActivity.class);
        // A pause and resume with no Weibo answer in between is answered as F09 s-1, the same
        // answer a cancelled WeChat share gives below.
        share.pause().resume();
        assertEquals("F09 s-1", page.next(call));
    }

    @Test
    public void weChatShareAnswersThroughWXEntryActivity() throws Exception {
        Page.install("com.tencent.mm");
        String call = page.exec("sharePlugin", "share", "[\"1\"]");
        ActivityController<SendToWx> sendToWx = startedActivity(SendToWx.class);
        // WeChat would open WXEntryActivity; here it is built from the intent that SendToWx
        // started, and it is only created.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(sendToWx.get()).getNextStartedActivity()).create().get();

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(shared);
        assertEquals("S01 s0", page.next(call));

        // The same WXEntryActivity answers the second share too, and ERR_USER_CANCEL maps to F09
        // s-1.
        call = page.exec("sharePlugin", "share", "[\"1\"]");
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);
        assertEquals("F09 s-1", page.next(call));
    }
}
