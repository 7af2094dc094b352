/*
 * Abstract Application base that stores itself in a static field during onCreate and exposes it
 * through two getters that return the same instance. It declares the hooks the shared UI layer
 * calls: language, host, image loading, login and token state, user and member lookup, error
 * reporting, and Glide pause and resume. Some hooks have default bodies that do nothing or return
 * false, 0 or null, so subclasses override only what they need.
 */
package com.branoro.commonui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.drarezo.base.BaseApplication;
import com.branoro.commonui.model.UserInfo;

import io.reactivex.Observable;

import java.util.List;

public abstract class CommonApplication extends BaseApplication {
    /**
     * Null until onCreate runs. It is assigned after super.onCreate(), so code that runs inside
     * BaseApplication.onCreate still sees null.
     */
    protected static CommonApplication appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    /**
     * Returns the same field as getApp.
     */
    public static CommonApplication getAppContext() {
        return appContext;
    }

    public static CommonApplication getApp() {
        return appContext;
    }

    public abstract String getLanguage();

    public abstract Object regLinkBean(FragmentActivity activity);

    public abstract void unRegLinkBean(Object object);

    /**
     * 获取当前运行的环境地址
     */
    public abstract String getHost();


    /**
     * 加载图片
     */

    public abstract void loadUrlImage(ImageView imageView, String imageUrl, int defaultImage);

    public abstract void loadProfilePicture(ImageView imageView, String picUrl, @Nullable RequestListener<Drawable> picChangeListener);

    /**
     * Empty by default; nothing is loaded unless a subclass overrides this.
     */
    public void loadProfilePicture(ImageView imageView, String url, boolean applyCircle, @Nullable RequestListener<Drawable> picChangeListener) {

    }

    @Deprecated
    public void loadHeadImage(ImageView imageView, String url, String accessToken) {
        // Delegates to the abstract three-argument form without a listener; accessToken is not
        // used.
        loadProfilePicture(imageView, url, null);
    }

    /**
     * Empty by default; the TextView is left unchanged unless a subclass overrides this.
     */
    public void loadProfile(TextView targetView, String name, String uid, String accessToken) {

    }

    public abstract int getServiceRecMode(int defaultValue);

    public abstract void createH5Extra(Object object);
    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean hasVideoConferenceDdnAccess() {
        return false;
    }

    public abstract String getServerPackageName();

    public abstract boolean isLogin();

    @Deprecated
    @NonNull
    public abstract String getAccessToken();

    public long getAccessTokenUpdateTime() {
        // Returns 0 unless a subclass overrides it.
        return 0;
    }

    public abstract String getEmpId();

    @NonNull
    public abstract String getBaseAppKey();

    public abstract Observable<String> logout();


    public abstract UserInfo getUserByUid(String uid);


    public abstract List<UserInfo> getMembersById(String conversationId);

    public abstract String getNickName(String id);

    public abstract String getNickName(String id, String groupId);

    @Nullable
    @WorkerThread
    public Observable preLoadUsers(String... id) {
        // Returns null by default, so callers must handle a null Observable.
        return null;
    }


    public abstract String getLastName();

    public abstract String getLastUid();

    public abstract void reportError(Exception t);

    public abstract void glidePause(Context context);

    public abstract void glideResume(Context context);
}
