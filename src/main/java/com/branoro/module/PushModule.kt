/*
 * Exposes push functions to uni-app JavaScript. The push token comes from the callback interface
 * held by ModuleAidlManger, and the ROM type name from PushUtils, and both go back to the caller
 * in one JSON object.
 */
package com.branoro.module

import android.os.RemoteException
import com.alibaba.fastjson.JSONObject
import com.drarezo.log.MLog
import com.drarezo.push.PushUtils
import com.branoro.cb.ModuleAidlManger
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

class PushModule: WXModule() {

    @JSMethod(uiThread = true)
    @Throws(RemoteException::class)
    fun getPushToken(options: JSONObject,callback :JSCallback){
        MLog.i("getPushToken : "+options)
        val map = JSONObject()
        map["model"]=PushUtils.getRomType().name
        val regToken = ModuleAidlManger.getInterface().iCallback.pushRegToken
        MLog.i("getPushToken = $regToken")
        map["token"]= regToken
        callback.invoke(map)
    }

    @JSMethod(uiThread = true)
    @Throws(RemoteException::class)
    fun unBindUser(options: JSONObject,callback :JSCallback){
        // When iCallback is null, the unbind call is skipped, and "success" is still passed to the
        // callback.
        ModuleAidlManger.getInterface().iCallback?.unBindUser()
        callback.invoke("success")
    }

}
