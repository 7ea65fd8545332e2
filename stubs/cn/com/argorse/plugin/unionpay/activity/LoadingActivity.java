/* Stand-in for the UnionPay plug-in (not served by any registry): only what this app calls. */
package cn.com.argorse.plugin.unionpay.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The UnionPay payment screen, opened with the order in the extra "bundler". Payment is not part
 * of this build: the screen closes unpaid.
 */
public class LoadingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
