/*
 * Starts third-party sign-in for Douyin, WeChat and Alipay from an Activity. The Douyin and WeChat
 * methods only hand a request to their SDK. The Alipay method runs an OpenAuthTask with the shared
 * static callback below, which posts an AliPayAuthResult on the default EventBus. Callers
 * therefore get the Alipay outcome by subscribing for that event, not from a return value.
 */
package com.drarezo.start;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.branoro.connect.R;
import com.branoro.model.AliPayAuthResult;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginAuthManager {
    public static boolean authDY(Activity activity){
        DouYinOpenApi openApi = DouYinOpenApiFactory.create(activity);
        Authorization.Request req = new Authorization.Request();
        req.scope = "user_info";
        req.state = "ww";
        // The boolean is what the SDK's authorize call returns for sending the request; the user's
        // answer is not part of it.
        return openApi.authorize(req);
    }

    public static void authWX(Activity activity,String appId){
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, appId,false);
        // The app id is registered with the WeChat API before sendReq, as the WeChat SDK expects
        // before it dispatches requests.
        wxapi.registerApp(appId);
        //微信登录
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo"; //授权域
        req.state = "wechat_sdk_demo_test";
        wxapi.sendReq(req);
    }
    private static OpenAuthTask.Callback openAuthCallback = new OpenAuthTask.Callback() {

        @Override
        public void onResult(int resultCode, String memo, Bundle result) {
            // A null result bundle is swapped for an empty one, so subscribers can read extras
            // without a null check; resultCode is passed through unchanged.
            EventBus.getDefault().post(new AliPayAuthResult(result == null ? new Bundle() : result, resultCode));
        }
    };

    public static void authALiPay(Activity activity){
        Map<String, String> params = new HashMap<>();
        String pid = "YOUR_ALIPAY_APP_ID";
        // pid is the format argument for the hbuilder_ali_auth string, and the formatted text goes
        // into params under the key url.
        params.put("url", String.format(activity.getResources().getString(R.string.hbuilder_ali_auth), pid));
        new OpenAuthTask(activity).execute(
                "__alipaysdkdemo__", OpenAuthTask.BizType.AccountAuth,
                params, openAuthCallback, true);
    }

}
