/*
 * Starts the app process: it records itself as a static singleton and sets up each third-party SDK
 * in onCreate. Those SDKs are the uni-app mini-program runtime, Douyin open API, the MAM SDK,
 * vendor push channels, Weex modules and components, and Bugly. Work that must wait for app
 * startup runs in a lifecycle callback: it sets up URLs, the download manager and the HTTP access
 * token. The mini-program runtime reports when it is ready through an EventBus event rather than a
 * return value. The many interface methods below mostly return null, false or 0, or do nothing.
 */
package com.branoro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.drarezo.ExceptionReporter;
import com.drarezo.filedownloader.DownloadManager;
import com.drarezo.http.HttpConfig;
import com.drarezo.lifecycle.AppLifecycleCallbacks;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.push.bean.HuaweiBean;
import com.drarezo.push.bean.MiBean;
import com.drarezo.push.bean.PushBean;
import com.drarezo.push.bean.PushBuilder;
import com.drarezo.util.AppConfig;
import com.branoro.cb.ModuleAidlManger;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.connect.BuildConfig;
import com.branoro.connect.R;
import com.branoro.event.HBuilderInitEvent;
import com.branoro.module.CommonModule;
import com.branoro.module.PushModule;
import com.branoro.view.LivePlayerView;
import com.branoro.view.WebRTCView;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.tencent.bugly.Bugly;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.reactivex.Observable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class ConnectApplication extends CommonApplication implements ExceptionReporter {

    /**
     * Assigned in onCreate, so getInstance returns null if called before the Application has been
     * created.
     */
    private static ConnectApplication instance;

    public static ConnectApplication getInstance() {
        return instance;
    }

    private String packageName;

    /**
     * The order matters here: the singleton and packageName are set before any SDK setup, because
     * later callbacks such as onAppStartup call isDebug, which reads packageName.
     */
    @Override
    public void onCreate() {
        // The superclass onCreate runs first, so base-class setup such as
        // CommonApplication.getAppContext is in place before the SDK calls below.
        super.onCreate();
        instance = this;
        packageName = getPackageName();
        ModuleAidlManger.init(this);


        // 设置初始化参数
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                // 关闭胶囊按钮
                .setCapsule(false)
                .build();
        // 初始化
        DCUniMPSDK.getInstance().initialize(this,
                config, new DCUniMPSDK.IDCUNIMPPreInitCallback() {
                    // Setup of the mini-program runtime finishes asynchronously; posting
                    // HBuilderInitEvent lets any EventBus subscriber learn whether it succeeded
                    // without holding a reference to this class.
                    @Override
                    public void onInitFinished(boolean success) {
                        EventBus.getDefault().post(new HBuilderInitEvent(success));

                    }
                });


        DouYinOpenApiFactory.init(new DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY"));

        // The MAM SDK gets BuildConfig.MAM_URL as both its default URL and its API address, and is
        // set to update everything automatically and to leave out card info in the console.
        MamSdk.builder()
                .context(this)
                .appKey("YOUR_MAM_APP_KEY")
                .isDebug(true)
                .autoUpdateAll(true)

                .defaultMamUrl(BuildConfig.MAM_URL)

                .mamApi(BuildConfig.MAM_URL) //mam api地址
                .withCardInfo(false) //控制台打印mam卡片信息

                .init();

        // These callbacks run at app-level lifecycle points rather than in onCreate itself; only
        // startup does work, while background and foreground transitions are ignored.
        registerMcAppCallbacks(new AppLifecycleCallbacks() {
            @Override
            public void onAppStartup() {
                URL.init(CommonApplication.getAppContext(), true);
                // The download manager gets the application context wrapped in R.style.AppStyle,
                // and gets debug mode from the package-name suffix check in isDebug.
                DownloadManager.init(new ContextThemeWrapper(
                                getApplicationContext(), R.style.AppStyle),
                        isDebug());
                // The access token is copied from stored app config into HttpConfig once at
                // startup; it is not refreshed here later.
                HttpConfig.setAccessToken(AppConfig.reader.getAccessToken());

            }

            @Override
            public void onAppBackground(long activeDuration) {

            }

            @Override
            public void onAppForeground(long duration) {

            }
        });

        // PushBean.builder may return null, and in that case no push channel is bound.
        PushBuilder pushBuilder = PushBean.builder(this);
        if (pushBuilder != null) {
            // Only EMUI and MIUI devices get a push channel; any other ROM type falls through the
            // switch and does nothing.
            switch (pushBuilder.getRomType()) {
                case EMUI:
                    try {
                        // Any exception from binding Huawei push is caught and printed, so a push
                        // failure cannot abort the rest of onCreate; the callback only logs the
                        // message it receives.
                        HuaweiBean.getInstance().bind(pushBuilder.getContext(), msg -> MLog.e("EMUI=" + msg));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case MIUI:
                    // Xiaomi push is set up only when both the app id and the app key are
                    // non-empty.
                    if (!TextUtils.isEmpty("YOUR_XIAOMI_APP_ID") && !TextUtils.isEmpty("YOUR_XIAOMI_APP_KEY"))
                        MiBean.init(pushBuilder.getContext(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
                    break;
            }

        }
        registerModule();

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * 注册Module
     */
    private void registerModule() {
        // All four registrations share one try block, so if one throws WXException the ones after
        // it are skipped; the string names are the keys Weex pages use to look up these classes.
        try {
            WXSDKEngine.registerModule("CommonModule", CommonModule.class);
            WXSDKEngine.registerModule("PushModule", PushModule.class);
            WXSDKEngine.registerComponent("LivePlayerView", LivePlayerView.class);
            WXSDKEngine.registerComponent("WebRTCView", WebRTCView.class);
        } catch (WXException e) {
            e.printStackTrace();
        }

    }


    /**
     * Treats a build as debug when the package name ends in one of the listed suffixes, for
     * example "com.branoro.connect.uat" gives true and "com.branoro.connect" gives false;
     * packageName must already be set, or this throws NullPointerException.
     */
    public boolean isDebug() {
        return packageName.endsWith("test") || packageName.endsWith("uat") || packageName.endsWith("poc") || packageName.endsWith("dev")
                || packageName.endsWith("demo") || packageName.endsWith("sit") || packageName.endsWith("test5");
    }

    @Override
    public void glidePause(Context context) {

    }

    @Override
    public void glideResume(Context context) {

    }

    @Override
    public void loadProfilePicture(ImageView iv, String url, @android.support.annotation.Nullable RequestListener<Drawable> listener) {

    }


    @Override
    public void loadUrlImage(ImageView imageView, String resUrl, int defaultResId) {

    }

    @Override
    public UserInfo getUserByUid(String uid) {
        return null;
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public Object regLinkBean(FragmentActivity fragmentActivity) {
        return null;
    }

    @Override
    public void unRegLinkBean(Object object) {

    }

    @Override
    public String getLanguage() {
        return null;
    }

    @Override
    public String getNickName(String uid, String defaultName) {
        return null;
    }

    @Override
    public void reportError(Exception e) {

    }

    @NonNull
    @Override
    public String getBaseAppKey() {
        return null;
    }

    @NonNull
    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public List<UserInfo> getMembersById(String uid) {
        return null;
    }

    @Override
    public String getServerPackageName() {
        return null;
    }

    @Override
    public int getServiceRecMode(int defaultValue) {
        return 0;
    }

    @Override
    public void reportException(Throwable e) {

    }

    @Override
    public String getNickName(String id) {
        return null;
    }

    @Override
    public String getLastUid() {
        return null;
    }

    @Override
    public String getEmpId() {
        return null;
    }

    @Override
    public void createH5Extra(Object webView) {

    }

    @Nullable
    @Override
    public Bundle getBundle() {
        return null;
    }

    @Override
    public String getLastName() {
        return null;
    }

    @Override
    public Observable<String> logout() {
        return null;
    }
}
