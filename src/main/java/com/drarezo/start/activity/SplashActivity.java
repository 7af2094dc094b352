package com.drarezo.start.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.drarezo.base.LifecycleActivity;
import com.drarezo.start.fragment.SplashFragment;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.SplashAdBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapSDK;

/**
 * The launcher: hosts the splash, or opens the guide first on a build whose number the guide has
 * not recorded yet.
 */
public class SplashActivity extends LifecycleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The advert fetched now is stored for the next start.
        SplashAdBean.refreshStartAdvertisement(this, MapSDK.getMamUrl(), this);
        if (!TextUtils.equals(String.valueOf(URL.APP_BUILD), ConfigBean.getInstance().get("sys_version_code"))) {
            GuidePageActivity.intent(this).from("splash").start();
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SplashFragment.Companion.newInstance())
                    .commit();
        }
    }
}
