/*
 * Stand-in for the Douyin open SDK (not served, a sign-in service): authorize hands the request to
 * the Douyin app by an Intent when one is installed; handleIntent reads the app's answer from the
 * Intent that starts <package>.douyinapi.DouYinEntryActivity (extras _douyin_type, where 2 is an
 * authorization answer, _douyin_error_code, where 0 is success, _douyin_auth_code, _douyin_state).
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private static DouYinOpenConfig config;

    public static void init(DouYinOpenConfig openConfig) {
        config = openConfig;
    }

    public static DouYinOpenApi create(final Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean authorize(Authorization.Request request) {
                Intent intent = new Intent("com.bytedance.sdk.open.AUTHORIZE").setPackage(DOUYIN_PACKAGE)
                        .putExtra("_douyin_client_key", config == null ? null : config.clientKey)
                        .putExtra("_douyin_scope", request.scope)
                        .putExtra("_douyin_state", request.state)
                        .putExtra("_douyin_caller_package", activity.getPackageName());
                if (intent.resolveActivity(activity.getPackageManager()) == null) return false;
                activity.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                if (intent == null || intent.getIntExtra("_douyin_type", 0) != 2) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                Authorization.Response response = new Authorization.Response();
                response.errorCode = intent.getIntExtra("_douyin_error_code", -1);
                response.authCode = intent.getStringExtra("_douyin_auth_code");
                response.state = intent.getStringExtra("_douyin_state");
                handler.onResp(response);
                return true;
            }
        };
    }
}
