package com.zallario.ebook.yeeyans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Carries the three query values that the deep-link tests expect to be saved.
     */
    private static final Uri DEEP_LINK = Uri.parse("yeeyans://open?appId=wx1&app=reader&userid=u7");

    @Test
    public void startShowsIndexAndInstallsTheBookcase() {
        // Removing the file forces start to install the bundled bookcase.
        new File(Page.BOOKCASE).delete();
        Page page = Page.start();
        System.out.println("YDSYH131Activity shows " + page.url());
        assertEquals("file:///android_asset/www/index.html", page.url());

        assertTrue(new File(Page.BOOKCASE).exists());
        // The bundled copy has an empty Stackroom and version 20150101.
        assertEquals("0", Page.bookcase("select count(*) from Stackroom"));
        assertEquals("20150101", Page.bookcase("select value from Setting where name = 'version'"));
    }

    @Test
    public void restartKeepsTheBookcaseUnlessTheBundledOneIsNewer() {
        Page.start();
        Page.bookcase("insert into Stackroom (apkId, theTitle, userId) values ('42', 'T', 'u1')");
        // Restarting with the same version keeps the row written since the last start.
        Robolectric.buildActivity(YDSYH131Activity.class).setup();
        assertEquals("42", Page.bookcase("select apkId from Stackroom"));

        // versions compare by their first 8 digits, the date
        Page.bookcase("update Setting set value = '2014123100' where name = 'version'");
        // With 2014123100 stored, its date 20141231 is older than the bundled 20150101, so start
        // replaces the file: the version returns and the row is gone.
        Robolectric.buildActivity(YDSYH131Activity.class).setup();
        assertEquals("20150101", Page.bookcase("select value from Setting where name = 'version'"));
        assertEquals("0", Page.bookcase("select count(*) from Stackroom"));
    }

    @Test
    public void deepLinkAtStartSavesItsValuesAndShowsTheWeixinPage() {
        Page page = Page.start(new Intent(Intent.ACTION_VIEW, DEEP_LINK));
        assertEquals("file:///android_asset/www/index-weixin.html", page.url());
        SharedPreferences prefs = page.activity.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
        assertEquals("wx1", prefs.getString("appId", null));
        assertEquals("reader", prefs.getString("app", null));
        assertEquals("u7", prefs.getString("userid", null));
    }

    @Test
    public void deepLinkThroughOnNewIntent() {
        Page page = Page.start();
        // Delivered to the running activity, the link switches pages without a restart.
        page.controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("yeeyans://open?appId=wx2&app=shop&userid=u8")));
        assertEquals("file:///android_asset/www/index-weixin.html", page.url());
        SharedPreferences prefs = page.activity.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
        assertEquals("wx2", prefs.getString("appId", null));
        assertEquals("u8", prefs.getString("userid", null));
    }

    @Test
    public void localStorageGetItemAnswersTheDeepLinkAndRemoveClearsIt() throws Exception {
        Page page = Page.start(new Intent(Intent.ACTION_VIEW, DEEP_LINK));
        String answer = page.next(page.exec("localStoragePlugin", "getItem", "[]"));
        assertTrue(answer, answer.startsWith("S01 s"));
        // Skips the five characters of S01 s ahead of the JSON object.
        JSONObject json = new JSONObject(answer.substring(5));
        assertEquals("wx1", json.getString("appId"));
        assertEquals("reader", json.getString("app"));
        assertEquals("u7", json.getString("userid"));
        SharedPreferences prefs = page.activity.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
        // getItem also stores the object it answered under cdk-weixin.
        assertEquals(json.toString(), prefs.getString("cdk-weixin", null));

        assertTrue(page.next(page.exec("localStoragePlugin", "remove", "[]")).startsWith("S01 "));
        // remove clears the stored object and the deep-link values it came from.
        assertFalse(prefs.contains("cdk-weixin"));
        assertFalse(prefs.contains("appId"));
        assertFalse(prefs.contains("userid"));
    }
}
