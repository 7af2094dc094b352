/*
 * Receives the result intent of the open SDK created by DouYinOpenApiFactory and routes it through
 * handleIntent to onReq, onResp or onErrorIntent. A successful response of type 2 is cast to
 * Authorization.Response and posted on the default EventBus for its subscribers. Every other
 * response, and an error intent, shows the auth_failed toast. Both onResp and onErrorIntent finish
 * the activity.
 */
package com.solvivex.hollypm.auction.douyinapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.solvivex.hollypm.auction.R
import com.drarezo.util.ToastUtils
import org.greenrobot.eventbus.EventBus

class DouYinEntryActivity : Activity(), IApiEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DouYinOpenApiFactory.create(this).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // The !! throws NullPointerException if the SDK passes a null response.
        if (resp!!.type == 2) {
            if (resp.isSuccess) {
                EventBus.getDefault().post(resp as Authorization.Response)
            } else {
                ToastUtils.showFormatted(this, getString(R.string.auth_failed))
            }
        } else {
            ToastUtils.showFormatted(this, getString(R.string.auth_failed))
        }

        finish()
    }

    override fun onErrorIntent(intent: Intent?) {
        ToastUtils.showFormatted(this, getString(R.string.auth_failed))
        finish()
    }
}
