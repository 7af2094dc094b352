/*
 * Retrofit declarations of the map SDK's HTTP endpoints, each returning an RxJava Observable that
 * performs the call when subscribed. Most responses are wrapped in the shared Result type, typed
 * with a model class or left raw when the body is not read. Paths without a leading slash resolve
 * under the configured base URL; the few that start with "/" resolve from the host root instead.
 * Form, multipart and query encodings are chosen per method by the annotations, so callers only
 * pass plain values or prepared request bodies.
 */
package com.branoro.map.sdk.rest;

import com.drarezo.http.result.Result;
import com.drarezo.mam.model.CommentAndScore;
import com.drarezo.mam.model.Template;
import com.branoro.map.sdk.model.AdModel;
import com.branoro.map.sdk.model.AdPage;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.model.UserInfoData;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.CommentList;
import com.branoro.map.sdk.rest.result.DataEraseInfo;
import com.branoro.map.sdk.rest.result.FoundSetting;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.LoginHref;
import com.branoro.map.sdk.rest.result.MailConfig;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.rest.result.Snapshot;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MapRestClient {

    /**
     * 获取微服务当前应用信息
     */
    @GET("app/getAppWidgets")
    Observable<Result<GetWidgets>> getWidgets(@Query("platform") int platform,
                                              @Query("appKey") String appKey,
                                              @Query("appVersion") String appVersion);


    @POST("app/feedback/addFeedback")
    @Multipart
    Observable<Result> addFeedback(@Part("content") RequestBody content,
                                   @Part MultipartBody.Part... files);

    /**
     * 获取用户所有微服务包括私有的
     */
    @GET("app/getUserWidgets")
    Observable<Result<GetWidgets>> getWidgets();

    @GET("app/getUserWidgetList")
    Observable<Result<GetWidgets>> getWidgetsV5();


    @GET
    Observable<Result> getFromUrl(@Url String url);

    /**
     * 添加收藏
     */
    @FormUrlEncoded
    @POST("custom/favorite/add")
    Observable<Result> addFavorite(@Field("modules") String[] modules);

    /**
     * 移出收藏
     */
    @FormUrlEncoded
    @POST("custom/favorite/remove")
    Observable<Result> removeFavorite(@Field("modules") String[] modules);

    @FormUrlEncoded
    @POST("custom/favorite/sort")
    Observable<Result> sort(@Field("modules") String[] modules);

    @FormUrlEncoded
    @POST("widgetCard/removeWidgetCard")
    Observable<Result> delFavCard(@Field("widgetIds") String[] modules);

    @FormUrlEncoded
    @POST("widgetCard/addWidgetCard")
    Observable<Result> addFavCard(@Field("widgetIds") String[] modules);

    @FormUrlEncoded
    @POST("widgetCard/setWidgetCard")
    Observable<Result> updateCards(@Field("widgetIds") String[] fullModuleIds);

    /**
     * 获取应用详细
     */
    @GET("app/getWidget")
    Observable<Result<ModuleInfo>> getWidgetDetail(@Query("identifier") String identifier);

    @GET("widget/comment/getCommentAndScore")
    Observable<Result<CommentAndScore>> getCommentAndScore(@Query("identifier") String identifier);

    @GET("widget/comment/list")
    Observable<Result<CommentList>> getCommentList(@Query("identifier") String identifier,
                                                   @Query("pageNum") int pageIndex);

    @FormUrlEncoded
    @POST("widget/score/add")
    Observable<Result> addScore(@Field("identifier") String identifier,
                                @Field("hidden_name") boolean hidden_name,
                                @Field("score") int score);

    @FormUrlEncoded
    @POST("widget/comment/add")
    Observable<Result> addComment(@Field("identifier") String identifier,
                                  @Field("hiddenName") boolean hiddenName,
                                  @Field("content") String content);
    /**
     * 获取【我的-意见反馈】
     */
    @GET("app/feedback/template")
    Observable<Result<List<Template>>> getFeedbackTemplate();

    @GET("user/get")
    Observable<Result<UserInfoData>> getUserInfo();

    @FormUrlEncoded
    @POST("user/pwdlogin")
    Observable<Result<PwdLogin>> pwdLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/autologin")
    Observable<Result<PwdLogin>> autoLogin(@FieldMap Map<String, String> params);

    @GET("user/logout")
    Observable<Result> logout();

    @GET("user/forgetpwd")
    Observable<Result> forgetPwd();

    @GET("sysconfig/getEmailConfig")
    Observable<Result<MailConfig>> getEmailConfig();

    @FormUrlEncoded
    @POST("user/updatepwd")
    Observable<Result> updatePwd(@Field("oldPassword") String oldPassword,
                                 @Field("newPassword") String newPassword);

    /**
     * 获取推广中心设置
     */
    @GET("app/getFindSetting")
    Observable<Result<FoundSetting>> getFindSetting();

    /**
     * 获取启动页广告页
     */
    @GET("/mam/v5/app/app/advert/startpage")
    Observable<AdModel> getStartPage(@Header("appKey") String appKey);

    /**
     * 获取首页广告页
     */
    @GET("app/advert/homepage")
    Observable<Result<AdPage>> getHomePage();

    /**
     * 检查更新用户版本
     */
    @GET("app/checkUpdateForUser")
    Observable<Result<CheckUpdate>> checkUpdate();

    @GET("app/checkUpdateForApp")
    Observable<Result<CheckUpdate>> checkUpdate(
            @Query("platform") int platform,
            @Query("appKey") String appKey,
            @Query("appVersion") String appVersion);

    @Deprecated
    @FormUrlEncoded
    @POST("app/feedback/add")
    Observable<Result> feedback(@Field("content") String content);


    @GET("dataErase/waitingExecute")
    Observable<Result<List<DataEraseInfo>>> waitingExecute(@Query("deviceId") String deviceId, @Query("appKey") String appKey);

    @FormUrlEncoded
    @POST("dataErase/complete")
    Observable<Result> dataEraseComplete(@Field("id") String id);

    @FormUrlEncoded
    @POST("dataErase/error")
    Observable<Result> dataEraseError(@Field("id") String id, @Field("reason") String reason);


    @GET("app/widget/snapshot")
    Observable<Result<List<Snapshot>>> getSnapshots(@Query("identifier") String widgetCode,
                                                    @Query("version") String version);

    /*
    获取登陆跳转页面
     */
    @GET("app/getLoginHref")
    Observable<Result<List<LoginHref>>> getLoginHref(@Query("appKey") String appKey);

    /*
    鉴权组端密钥获取
     */
    @FormUrlEncoded
    @POST("outerauth/getSecKey")
    Observable<Result> getSecKey(@Field("params") String params);

    @Multipart
    @POST("/muc-api/api/user/uploadPhoto")
    Observable<Result<AvatarInfo>> updateUserAvatar(
            @Part("appKey") RequestBody appKey,
            @Part("uid") RequestBody uid,
            @Part MultipartBody.Part file);

    @GET("/muc-api/api/user/getPhoto")
    Observable<Result<AvatarInfo>> getUserAvatar();
}
