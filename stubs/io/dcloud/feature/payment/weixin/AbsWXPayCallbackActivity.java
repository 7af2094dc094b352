/*
 * Stand-in for the mini-program host's WeChat-pay callback screen (DCloud, not to be had here):
 * the host hands the pay result to the running mini-program; with no host here it closes.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
