/*
 * Drives PayPlugin and WXPayPlugin through Page against TestServer as the pay server, checking the
 * query each payment request sends and the code each answer carries. Whether Alipay or WeChat is
 * present is set with Page.install, and -3 is expected when it is missing. WeChat's side is played
 * by handing a PayResp straight to WXPayEntryActivity.onResp, which must reach the plug-in call
 * still waiting. Answer codes seen here are 0 for paid and -1, -2 or -4 for the failures tested
 * below.
 */
package com.zallario.ebook.yeeyans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.argorse.plugin.unionpay.activity.LoadingActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zallario.ebook.yeeyans.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alipay, UnionPay and WeChat Pay, with the pay server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Order id, user id, esb, fee and subject; the queries below show them as uuid, userid, esb,
     * fee and subject or body, with the space sent as '+'.
     */
    private static final String ORDER = "[\"o1\",\"u1\",\"esb1\",\"0.01\",\"my book\"]";
    /**
     * A well-formed reply with every field filled, unlike the broken replies in weChatPayErrors.
     */
    private static final String PAY_PARAMETERS = "{\"appid\":\"wx\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
            + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}";
    private Page page;

    @Before
    public void start() throws Exception {
        TestServer.reset();
        page = Page.start();
    }

    /** Plays WeChat: it answers the payment through WXPayEntryActivity. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // A freshly created WXPayEntryActivity receives the response, just as WeChat would deliver
        // it.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
    }

    @Test
    public void alipayWithoutTheAppAnswersMinus3() throws Exception {
        assertEquals("F09 s-3", page.next(page.exec("PayPlugin", "alipay", ORDER)));
        // Without the app no request reaches the pay server.
        assertTrue(TestServer.requests.isEmpty());
    }

    @Test
    public void alipayPaysTheServersOrderAndAnswersUnpaid() throws Exception {
        Page.install("com.eg.android.AlipayGphone");
        // In Java the \\\" escapes give \" in JSON, so the url value reads
        // partner="2088"&out_trade_no="o1".
        TestServer.answer("/index.php/alipay/", 200, "{\"url\":\"partner=\\\"2088\\\"&out_trade_no=\\\"o1\\\"\"}");

        // The test's name calls the -2 answer unpaid.
        assertEquals("F09 s-2", page.next(page.exec("PayPlugin", "alipay", ORDER)));
        assertEquals("/index.php/alipay/index?attachs=1&esb=esb1&userid=u1&uuid=o1&subject=my+book&body=my+book"
                + "&fee=0.01&device=and-alipay", TestServer.requests.get(0));
    }

    @Test
    public void unionpayOpensThePaymentScreenWithTheServersOrder() throws Exception {
        TestServer.answer("/index.php/unionpay/submitorder", 200, "<order id=\"9\"/>");

        // Amount, user id and type; the query below carries oa=1250, which is 12.5 times 100.
        page.exec("PayPlugin", "unionpay", "[\"12.5\",\"u1\",\"1\"]");
        // The payment screen starts after the server's reply arrives, so the test polls with peek,
        // which leaves the intent in place for getNextStartedActivity to take.
        page.until(() -> shadowOf(page.activity).peekNextStartedActivity() != null);
        Intent screen = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), screen.getComponent().getClassName());
        // The server's XML reply is passed on unchanged in the "bundler" bundle under "xml".
        assertEquals("<order id=\"9\"/>", screen.getBundleExtra("bundler").getString("xml"));
        assertEquals("/index.php/unionpay/submitorder?oa=1250&ud=u1&ut=1", TestServer.requests.get(0));
    }

    @Test
    public void weChatPayAnswersWhatWeChatAnswers() throws Exception {
        Page.install("com.tencent.mm");
        TestServer.answer("/index.php/weixin/pay", 200, PAY_PARAMETERS);

        String call = page.exec("WXPayPlugin", "wxpayAction", ORDER);
        // Checked straight after exec with no wait, so the request is already recorded by then.
        assertEquals("/index.php/weixin/pay?attachs=1&esb=esb1&userid=u1&uuid=o1&body=my+book&total_fee=0.01"
                + "&pay=android-wechat", TestServer.requests.get(0));
        // The pending call only answers once WeChat's response arrives.
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("S01 s0", page.next(call));
    }

    @Test
    public void weChatPayErrors() throws Exception {
        assertEquals("F09 s-3", page.next(page.exec("WXPayPlugin", "wxpayAction", ORDER)));

        Page.install("com.tencent.mm");
        TestServer.answer("/index.php/weixin/pay", 200, "not json");
        // A reply that is not JSON gives -4.
        assertEquals("F09 s-4", page.next(page.exec("WXPayPlugin", "wxpayAction", ORDER)));

        // reset clears the earlier answer, so the next registration is the one served.
        TestServer.reset();
        TestServer.answer("/index.php/weixin/pay", 200, "{\"retcode\":-1,\"retmsg\":\"no order\"}");
        // A reply with a nonzero retcode also gives -4, as does a 500 status below.
        assertEquals("F09 s-4", page.next(page.exec("WXPayPlugin", "wxpayAction", ORDER)));

        TestServer.reset();
        TestServer.answer("/index.php/weixin/pay", 500, "");
        assertEquals("F09 s-4", page.next(page.exec("WXPayPlugin", "wxpayAction", ORDER)));

        TestServer.reset();
        TestServer.answer("/index.php/weixin/pay", 200, PAY_PARAMETERS);
        String call = page.exec("WXPayPlugin", "wxpayAction", ORDER);
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancel by the user gives -1.
        assertEquals("F09 s-1", page.next(call));

        call = page.exec("WXPayPlugin", "wxpayAction", ORDER);
        weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED);
        // A denied authorization gives -2.
        assertEquals("F09 s-2", page.next(call));
    }
}
