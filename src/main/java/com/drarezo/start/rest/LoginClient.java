/*
 * Declares the login service endpoints as POST calls that take a raw RequestBody, so each caller
 * builds the body and its content type. Each method returns an Observable of a response model,
 * adapted by the RxJava2 factory that LoginApi installs.
 */
package com.drarezo.start.rest;

import com.drarezo.start.model.AccessTokenModel;
import com.drarezo.start.model.DataModel;
import com.drarezo.start.model.ResultModel;
import com.drarezo.start.model.TokenModel;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginClient {
    /**
     * 验证码发送接口
     */
    @POST("/api/sms/send/my/default.aspx")
    Observable<ResultModel> sendSms(@Body RequestBody body);

    /**
     * Email counterpart of sendSms, with the same ResultModel response.
     */
    @POST("/api/email/send/default.aspx")
    Observable<ResultModel> sendEMail(@Body RequestBody body);

    /**
     * 验登录、注册二合一接口
     */
    @POST("/api/user/reg_or_login/default.aspx")
    Observable<DataModel<AccessTokenModel>> regOrLogin(@Body RequestBody body);

    /**
     * Returns the same DataModel<AccessTokenModel> shape as regOrLogin.
     */
    @POST("/api/user/auth_login/default.aspx")
    Observable<DataModel<AccessTokenModel>> getAccessToken(@Body RequestBody body);

    /**
     * Unlike the user endpoints, this one wraps its TokenModel in ResultModel rather than
     * DataModel.
     */
    @POST("/api/auth2/access_token/default.aspx")
    Observable<ResultModel<TokenModel>> getToken(@Body RequestBody body);
}
