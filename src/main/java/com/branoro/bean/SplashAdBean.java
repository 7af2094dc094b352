/*
 * Fetches the splash advertisement from the server at most once per process. It downloads the
 * first media file through Glide and saves the ad's fields under fixed keys in the default
 * McPreferences. The static readers below return those saved values, so splash screens read the
 * result of the last successful request. clearAd resets every field whenever the response holds no
 * usable ad.
 */
package com.branoro.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.drarezo.base.LifecycleContext;
import com.drarezo.http.core.RetrofitProvider;
import com.drarezo.log.MLog;
import com.drarezo.util.McPreferences;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.AdModel;
import com.branoro.map.sdk.rest.MapRestClient;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SplashAdBean {
    private static final String AD_URL_KEY = "current_ad_url";
    private static final String AD_LINK_KEY = "current_ad_link";
    private static final String START_TIME_KEY = "current_start_time";

    private static final String EXPIRED_TIME_KEY = "current_expired_time";
    private static final String STAY_DURATION_KEY = "current_stay_duration";
    private static final String TYPE_KEY = "current_type";
    private static final String AD_SKIP_KEY = "current_ad_skip";
    private static final String AD_TITLE_KEY = "current_ad_title";
    /**
     * Set to true before the request goes out and never reset, so later calls in the same process
     * return at once, even if the request failed.
     */
    private static boolean requested = false;


    /**
     * Only the first entry of the response data and the first entry of its media are used; other
     * entries are ignored.
     */
    @SuppressLint("CheckResult")
    public static void refreshStartAdvertisement(@NonNull LifecycleContext lifecycleContext, String serverUrl, Context context) {
        if (requested) {
            return;
        }
        requested = true;

        new RetrofitProvider.Builder().setClientBuilder(MapSDK.getMamHttpBuilder(context)).setUseCache(false).setUrl(serverUrl).create(MapRestClient.class)
                .getStartPage("YOUR_MAM_APP_KEY").subscribeOn(Schedulers.io()).subscribe(adModel -> {
            // A non-zero code or null data clears any ad saved earlier, as does an empty data
            // list.
            if (adModel.getCode() == 0 && adModel.getData() != null) {
                List<AdModel.DataBean> list = adModel.getData();
                if (list != null && list.size() > 0) {
                    AdModel.DataBean data = list.get(0);
                    List<AdModel.DataBean.MediasBean> medias = data.getMedias();
                    //媒体文件
                    if (medias != null && medias.size() > 0) {
                        AdModel.DataBean.MediasBean media = medias.get(0);
                        // The call blocks on the io scheduler until Glide has fetched the file. If
                        // it throws, RxJava passes the error to the error handler below, which
                        // logs it, and nothing from this response is saved.
                        Glide.with(lifecycleContext.getContext().getApplicationContext())
                                .asFile()
                                .load(media.getUrl())
                                .submit()
                                .get();
                        //保存本地
                        McPreferences.Companion.getDefault().putString(AD_URL_KEY, media.getUrl());
                        McPreferences.Companion.getDefault().putString(AD_LINK_KEY, media.getLink());

                    } else {
                        // Without media, only the URL and link are cleared; title, times and
                        // duration are still saved, so an ad window can exist with no image.
                        McPreferences.Companion.getDefault().putString(AD_URL_KEY, null);
                        McPreferences.Companion.getDefault().putString(AD_LINK_KEY, null);
                    }
                    McPreferences.Companion.getDefault().putString(AD_TITLE_KEY, data.getTitle());
                    McPreferences.Companion.getDefault().putLong(START_TIME_KEY, data.getStartTime());
                    McPreferences.Companion.getDefault().putInt(STAY_DURATION_KEY, data.getStayDuration());
                    // Every saved ad is marked skippable and given type "1"; neither value comes
                    // from the server response.
                    McPreferences.Companion.getDefault().putBoolean(AD_SKIP_KEY, true);
                    McPreferences.Companion.getDefault().putLong(EXPIRED_TIME_KEY, data.getEndTime());
                    McPreferences.Companion.getDefault().putString(TYPE_KEY, "1");

                } else {
                    clearAd();
                }

            } else {
                clearAd();
            }
        }, e -> {
            MLog.e(e.getMessage());
        });
    }

    /**
     * Resets all eight keys. With start and end both 0, inExpriedTime can only return false.
     */
    private static void clearAd() {
        McPreferences.Companion.getDefault().putString(AD_URL_KEY, null);
        McPreferences.Companion.getDefault().putString(AD_TITLE_KEY, null);
        McPreferences.Companion.getDefault().putString(AD_LINK_KEY, null);
        McPreferences.Companion.getDefault().putLong(START_TIME_KEY, 0L);
        McPreferences.Companion.getDefault().putInt(STAY_DURATION_KEY, 0);
        McPreferences.Companion.getDefault().putString(TYPE_KEY, null);
        McPreferences.Companion.getDefault().putBoolean(AD_SKIP_KEY, false);
        McPreferences.Companion.getDefault().putLong(EXPIRED_TIME_KEY, 0L);
    }

    private static long getStartTime() {
        return McPreferences.Companion.getDefault().getLong(START_TIME_KEY, 0L);
    }

    private static long getExpiredTime() {
        return McPreferences.Companion.getDefault().getLong(EXPIRED_TIME_KEY, 0L);
    }


    /**
     * Both bounds are exclusive and compared with System.currentTimeMillis(). For example, with
     * start 1000 and end 5000, a time of 3000 gives true, while 1000 or 5000 give false.
     */
    public static boolean inExpriedTime() {
        long currentTime = System.currentTimeMillis();
        return getStartTime() < currentTime && currentTime < getExpiredTime();
    }


    /**
     * Returns 0 when no ad has been saved; the unit is whatever the server sent as stay duration.
     */
    public static int duration() {
        return McPreferences.Companion.getDefault().getInt(STAY_DURATION_KEY, 0);
    }

    public static boolean canSkip() {
        return McPreferences.Companion.getDefault().getBoolean(AD_SKIP_KEY, false);
    }

    public static String url() {
        return McPreferences.Companion.getDefault().getString(AD_URL_KEY, null);
    }

    public static String link() {
        return McPreferences.Companion.getDefault().getString(AD_LINK_KEY, null);
    }

    public static String title() {
        return McPreferences.Companion.getDefault().getString(AD_TITLE_KEY, null);
    }

    public static String type() {
        return McPreferences.Companion.getDefault().getString(TYPE_KEY, null);
    }

}
