/*
 * Hosts a Cordova web view and picks one of two bundled HTML entry pages. A VIEW intent carrying
 * appId, app and userid query parameters selects the second page, and those values are copied into
 * static fields and persisted to the "NativeStorage" preferences. Static fields expose the running
 * instance, a window manager, overlay layout params and flags (display, homePress, OPEN_WAY) that
 * the lifecycle callbacks update for other code to read. onCreate must run before getNetworkType,
 * because that helper reads the static activity reference.
 */
package com.zallario.ebook.yeeyans;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zallario.plugins.db.impl.DataBaseHelper;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CordovaActivity;

public class YDSYH131Activity extends CordovaActivity {
    /**
     * Name of the preferences file that saveWeixinParameter writes the three link parameters into.
     */
    public static final String PREFS_NAME = "NativeStorage";
    public static Activity activity;
    public static View currentView;
    public static WindowManager.LayoutParams params;
    public static WindowManager wm;
    public static YDSYH131Activity xxteActivity;
    private SharedPreferences.Editor editor;
    private boolean exit;
    private String novelId;
    private SharedPreferences sharedPref;
    public static boolean isThreadStart = true;
    public static String appId = "";
    public static String app = "";
    public static String userid = "";
    /**
     * Set to 2 only when onCreate handles a VIEW intent; onNewIntent leaves it unchanged.
     */
    public static int OPEN_WAY = 0;
    public static int OPEN_WAY_RETURN = 0;

    public static boolean display = false;
    public static boolean hasView = false;
    public static boolean currentDisplay = false;

    /**
     * Set to 1 in onPause and reset to 0 in onResume, so it reads 1 only while the activity is
     * paused.
     */
    public static int homePress = 0;

    /**
     * Messages sent here are delivered on the main thread and ignored, since handleMessage has no
     * body; getHandler hands out this instance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static references are assigned before super.onCreate and init, so static helpers
        // such as getNetworkType can reach this instance from this point on.
        activity = this;
        xxteActivity = this;
        processExtraData();
        getSharedPreferences("flag", MODE_WORLD_WRITEABLE).getBoolean("finish", false);

        super.onCreate(savedInstanceState);
        super.init();
        // An IOException from createDataBase is only logged, and startup continues to load the
        // page.
        try {
            new DataBaseHelper(this).createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String weixinFlag = intent.getStringExtra("weixin");
        System.out.println("weixinFlag =" + weixinFlag);
        // getQueryParameter returns null for a missing key, and that null is stored in the static
        // field and passed on to the preferences as is.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            OPEN_WAY = 2;
            OPEN_WAY_RETURN=0;
            appId = uri.getQueryParameter("appId");
            app = uri.getQueryParameter("app");
            userid = uri.getQueryParameter("userid");
            saveWeixinParameter(appId, app, userid);
            super.loadUrl("file:///android_asset/www/index-weixin.html");
        } else {
            System.out.println("onCreate");
            super.loadUrl("file:///android_asset/www/index.html");
        }
        // The value holds only FLAG_FULLSCREEN, while the mask holds both flags, so this sets
        // fullscreen and clears FLAG_FORCE_NOT_FULLSCREEN.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // Prepares overlay params anchored bottom-left, non-focusable and wrap-content; nothing is
        // added to wm in this class.
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void onResume() {
        super.onResume();
        homePress = 0;
        System.out.println("onResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            appId = uri.getQueryParameter("appId");
            app = uri.getQueryParameter("app");
            userid = uri.getQueryParameter("userid");
            saveWeixinParameter(appId, app, userid);
            super.loadUrl("file:///android_asset/www/index-weixin.html");
        }
        System.out.println("onNewIntent");
    }

    private void processExtraData() {
        getIntent();
    }

    public void setViewVisible() {
        // Only widens the shared params and sets the flag; no window is updated here.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        display = true;
    }

    public void setViewInvisible() {
        display = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        setViewInvisible();
        homePress = 1;
        System.out.println("onPause-->");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setViewInvisible();
        System.out.println("destroy");
        this.exit = true;
    }

    // 0: no network, 1: wifi, 2: any other connection
    private static int getNetworkType() {
        // Throws NullPointerException if called before onCreate has set the static activity field.
        int netType = 1;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return 0;
        }
        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            netType = 2;
        }
        return netType;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public boolean isExit() {
        return this.exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public String getNovelId() {
        return this.novelId;
    }

    public void setNovelId(String novelId) {
        this.novelId = novelId;
    }

    private Boolean isCacheFileExist() {
        // For example, with a cache dir of /data/x/cache the path checked is
        // /data/x/cache/www/index.html.
        String cachePath = getCacheDir().getPath();
        String filePath = cachePath + "/www/index.html";
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Returns true when the cached version directory is absent. Otherwise it compares the first
     * asset entry's name with the first cached file's name: equal names give false; different
     * names delete that cached file and give true. An empty asset list, or any exception, gives
     * false.
     */
    private boolean isApkUpgrade() {
        boolean isUpgrade = true;
        try {
            String pathVersion = getCacheDir().getPath() + "/www/content/version";
            File fileVersion = new File(pathVersion);
            if (fileVersion.exists()) {
                String[] strversionassets = getAssets().list("www/content/version");
                pathVersion = getCacheDir().getPath() + "/www/content/version/";
                fileVersion = new File(pathVersion);
                File[] versionarr = fileVersion.listFiles();
                if (strversionassets.length < 1) {
                    isUpgrade = false;
                } else if (strversionassets[0].equals(versionarr[0].getName())) {
                    isUpgrade = false;
                } else {
                    versionarr[0].getAbsoluteFile().delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isUpgrade = false;
        }
        return isUpgrade;
    }

    public int chooseOpenWay(String url) {
        // The suffix test is case-sensitive: "a.epub" gives 2, "a.txt" gives 1, and "a.TXT" or any
        // other name gives 0.
        if (url.endsWith(".epub")) {
            return 2;
        }
        if (url.endsWith(".txt")) {
            return 1;
        }
        return 0;
    }

    public void splitTxtFile(final String srcPath, int way) {
        Thread th = new Thread() {
            @Override
            public void run() {
                if (srcPath.startsWith("file://")) {
                    srcPath.replace("file://", "");
                } else if (srcPath.startsWith("file:")) {
                    srcPath.replace("file:", "");
                }
            }
        };
        th.start();
    }

    private void saveWeixinParameter(String appId, String app, String userid) {
        // The preferences and editor are kept in fields. commit writes synchronously and
        // overwrites earlier values under the same keys.
        this.sharedPref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        this.editor = this.sharedPref.edit();
        this.editor.putString("appId", appId);
        this.editor.putString("app", app);
        this.editor.putString("userid", userid);
        this.editor.commit();
    }
}
