package com.branoro.module

import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.drarezo.base.ActivityStack
import com.drarezo.log.MLog
import com.drarezo.start.activity.LoginActivity
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

class CommonModule: WXModule(){
    private var jsCallback: JSCallback?=null

    /**
     * The callback is stored even when deviceId is absent, but no login screen is started in that
     * case.
     */
    @JSMethod(uiThread = true)
    fun loginModule(options: JSONObject,callback :JSCallback){

        MLog.i("loginModule")
        // Opens the login screen; the result is delivered to the callback in onActivityResult
        var hasDeviceId = options.containsKey("deviceId")
        jsCallback=callback
        if(hasDeviceId){
            var deviceId = options.getString("deviceId")
            val activity = ActivityStack.getCurrentActivity()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("deviceId", deviceId)
            activity!!.startActivityForResult(intent, 1)
        }
    }

    /**
     * The next activity result is forwarded to the stored callback, which is then cleared.
     * requestCode 1 and resultCode are not checked; without data (sign-in cancelled) session_key
     * is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(jsCallback!=null){
            var obj = JSONObject()
            obj["session_key"] = data?.getStringExtra("session_key")
            jsCallback!!.invoke(obj);
            jsCallback = null
        }
    }

}
