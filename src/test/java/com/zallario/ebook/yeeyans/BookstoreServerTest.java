/*
 * Calls OrderPlugin and PostDataPlugin through Page and checks the requests TestServer recorded:
 * their paths and form fields. OrderPlugin sends every field encrypted, so decrypt reads them back
 * the way the bookstore server would; PostDataPlugin sends plain values. Server replies reach the
 * page as "S01 s<reply>", while a failing request, an error status or unreadable fields give "F09
 * serror".
 */
package com.zallario.ebook.yeeyans;

import static org.junit.Assert.assertEquals;

import java.net.URLDecoder;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Orders and posted data, answered by the bookstore server. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreServerTest {
    private Page page;

    @Before
    public void start() throws Exception {
        // Clears recorded requests and registered answers, so index 0 is always this test's first
        // request.
        TestServer.reset();
        page = Page.start();
    }

    /** What the bookstore server reads from an encrypted field. */
    private static String decrypt(String hex) throws Exception {
        // Two hex digits make one byte, e.g. "0aff" gives {10, -1}; the hex text must have an even
        // length.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Without padding the data must be a whole number of 16-byte blocks; the plain text ends
        // at its first ';', and whatever fills the block after it is cut off below.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        // The key text is 16 ASCII bytes, giving AES-128.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("zallario.ebook.k".getBytes(), "AES"));
        // URL decoding happens before the cut, e.g. "esb+1;" becomes "esb 1;" and then "esb 1".
        String text = URLDecoder.decode(new String(cipher.doFinal(data), "UTF-8"), "UTF-8");
        return text.substring(0, text.indexOf(';'));
    }

    @Test
    public void registerPostsEncryptedValuesAndAnswersTheReply() throws Exception {
        TestServer.answer("/index.php/etunes/register", 200, "{\"code\":0}");

        String answer = page.next(page.exec("OrderPlugin", "register", "[\"13800000000\",\"esb 1\"]"));
        assertEquals("S01 s{\"code\":0}", answer);
        // Each recorded request starts with its path line; form parses the posted fields from it.
        Map<String, String> form = TestServer.form(TestServer.requests.get(0));
        assertEquals("13800000000", decrypt(form.get("mobileNo")));
        assertEquals("esb 1", decrypt(form.get("esb")));
    }

    @Test
    public void bookSearchAndCheckPostTheirFieldsToTheirAddresses() throws Exception {
        // One reply registered at /index.php/ serves all three calls below, whose paths all start
        // with it.
        TestServer.answer("/index.php/", 200, "done");

        // Arguments of book: mobile number, esb, order number and book id.
        assertEquals("S01 sdone", page.next(page.exec("OrderPlugin", "book", "[\"138\",\"e\",\"o9\",\"b5\"]")));
        assertEquals("S01 sdone", page.next(page.exec("OrderPlugin", "search", "[\"138\",\"e\",\"b5\"]")));
        assertEquals("S01 sdone", page.next(page.exec("OrderPlugin", "check", "[\"138\"]")));

        // Three calls give three requests, recorded in call order.
        assertEquals(3, TestServer.requests.size());
        Map<String, String> book = TestServer.form(TestServer.requests.get(0));
        assertEquals("/index.php/trade/submitorders", TestServer.requests.get(0).split("\n")[0]);
        assertEquals("o9", decrypt(book.get("orderNum")));
        assertEquals("b5", decrypt(book.get("bookId")));
        assertEquals("/index.php/trade/searchorders", TestServer.requests.get(1).split("\n")[0]);
        assertEquals("b5", decrypt(TestServer.form(TestServer.requests.get(1)).get("bookId")));
        assertEquals("/index.php/etunes/check", TestServer.requests.get(2).split("\n")[0]);
        assertEquals("138", decrypt(TestServer.form(TestServer.requests.get(2)).get("userId")));
    }

    @Test
    public void orderPostDataEncryptsEveryKeyForTheGivenAddress() throws Exception {
        TestServer.answer("/orders/pay", 200, "paid?");

        // The first argument is the address, the second a JSON text whose every key is posted as a
        // field.
        String args = new JSONArray().put("http://pay.example/orders/pay").put("{\"uid\":\"u1\",\"sum\":\"9.5\"}").toString();
        assertEquals("S01 spaid?", page.next(page.exec("OrderPlugin", "post_data", args)));
        Map<String, String> form = TestServer.form(TestServer.requests.get(0));
        assertEquals("u1", decrypt(form.get("uid")));
        assertEquals("9.5", decrypt(form.get("sum")));
    }

    @Test
    public void aServerErrorAnswersError() throws Exception {
        TestServer.answer("/index.php/etunes/register", 500, "");
        assertEquals("F09 serror", page.next(page.exec("OrderPlugin", "register", "[\"138\",\"e\"]")));

        // No answer is registered for /missing, so PostDataPlugin also reports "error".
        String args = new JSONArray().put("http://pay.example/missing").put("{\"a\":\"1\"}").toString();
        assertEquals("F09 serror", page.next(page.exec("PostDataPlugin", "post_data", args)));

        // Fields that are not JSON give the same error answer.
        args = new JSONArray().put("http://pay.example/orders/pay").put("not json").toString();
        assertEquals("F09 serror", page.next(page.exec("OrderPlugin", "post_data", args)));
    }

    @Test
    public void postDataPostsThePlainForm() throws Exception {
        TestServer.answer("/notes", 200, "saved");

        // The space and the ampersand must survive form encoding, since PostDataPlugin posts
        // values unencrypted.
        String args = new JSONArray().put("http://pay.example/notes").put("{\"note\":\"a b&c\",\"n\":\"2\"}").toString();
        assertEquals("S01 ssaved", page.next(page.exec("PostDataPlugin", "post_data", args)));
        Map<String, String> form = TestServer.form(TestServer.requests.get(0));
        assertEquals("a b&c", form.get("note"));
        assertEquals("2", form.get("n"));
    }
}
