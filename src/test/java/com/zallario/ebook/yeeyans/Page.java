package com.zallario.ebook.yeeyans;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.JsPromptResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the page's part: starts the app's activity and calls its plug-ins through the Cordova
 * bridge the way cordova.js does, collecting what the page receives.
 */
final class Page {
    static final String BOOKCASE = "/data/data/com.zallario.ebook.yeeyans/app_webview/databases/file__0/2";

    final ActivityController<YDSYH131Activity> controller;
    final YDSYH131Activity activity;
    private final SystemWebView webView;
    private final ExposedJsApi bridge;
    private final int secret;
    private final List<String> received = new ArrayList<>();
    private int callbacks;

    /** Starts the app on a new device: the bookcase is installed afresh. */
    private Page(Intent intent) {
        new File(BOOKCASE).delete();
        controller = Robolectric.buildActivity(YDSYH131Activity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(100);
        JsPromptResult result = new JsPromptResult(r -> { });
        webView.getWebChromeClient().onJsPrompt(webView, url(), "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    static Page start() {
        return new Page(new Intent(Intent.ACTION_MAIN));
    }

    static Page start(Intent intent) {
        return new Page(intent);
    }

    /** The page the web view shows. */
    String url() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** cordova.exec(service, action, args): the callback id of the call. */
    String exec(String service, String action, String jsonArgs) throws Exception {
        String callbackId = service + (++callbacks);
        collect(bridge.exec(secret, service, action, callbackId, jsonArgs));
        return callbackId;
    }

    /**
     * Waits up to 10 s for the next answer to the call, e.g. "S01 s0" (OK, string "0"),
     * "F09 s-1" (error, string "-1"), "S11 {json}" (OK, kept for more).
     */
    String next(String callbackId) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < received.size(); i++) {
                String message = received.get(i);
                String head = message.substring(0, message.indexOf(' '));
                String rest = message.substring(head.length() + 1);
                if (rest.startsWith(callbackId + " ")) {
                    received.remove(i);
                    return head + " " + rest.substring(callbackId.length() + 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            collect(bridge.retrieveJsMessages(secret, false));
            Thread.sleep(20);
        }
        throw new AssertionError("no answer to " + callbackId + " in 10 s");
    }

    /** Runs what is posted to the main thread, and lets the background work go on a while. */
    void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits up to 10 s for what a plug-in does after its answer. */
    void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done in 10 s");
            }
            idle(20);
        }
    }

    /** Installs a client app (WeChat, Weibo, QQ, Alipay) on the device. */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.signatures = new Signature[] { new Signature(new byte[] { 1 }) };
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The first column of the first row of a query of the bookcase database, null without rows. */
    static String bookcase(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(BOOKCASE, null, SQLiteDatabase.OPEN_READWRITE);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** Splits the bridge's "<length> <message>..." encoding. */
    private void collect(String encoded) {
        int i = 0;
        while (encoded != null && i < encoded.length()) {
            int space = encoded.indexOf(' ', i);
            int length = Integer.parseInt(encoded.substring(i, space));
            received.add(encoded.substring(space + 1, space + 1 + length));
            i = space + 1 + length;
        }
    }
}
