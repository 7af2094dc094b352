/*
 * Receives the WeChat SDK callbacks. handleIntent passes the launching intent to onReq or onResp,
 * and an authorisation answer is posted on the default EventBus with its code and whether it
 * succeeded.
 */
package com.solvivex.hollypm.auction.wxapi

import android.app.Activity
import android.os.Bundle
import com.branoro.event.WXEntryEntity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * WeChat answers LoginAuthManager.authWX here; the sign-in answer goes to LoginActivity as a
 * WXEntryEntity.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the intent is not one the SDK handles, no callback follows, so the screen closes at
        // once.
        if (!WXAPIFactory.createWXAPI(this, "WX_APP_ID", false).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp) {
            // Only SendAuth answers are posted; any other response just closes the screen.
            EventBus.getDefault().post(WXEntryEntity(resp.code, resp.errCode == BaseResp.ErrCode.ERR_OK))
        }
        finish()
    }
}
