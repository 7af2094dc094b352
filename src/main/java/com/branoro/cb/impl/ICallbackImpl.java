/*
 * Implements the ICallback AIDL stub. It reports the process name, returns the push token that
 * matches the device ROM, removes MiPush user accounts on unbind, and re-posts push-registration
 * events it receives on the default EventBus. On MIUI the token is the MiBean regId, on EMUI it is
 * the HuaweiBean token, and on any other ROM it is an empty string.
 */
package com.branoro.cb.impl;

import android.content.Context;
import android.os.RemoteException;

import com.drarezo.push.RomType;
import com.drarezo.push.PushUtils;
import com.drarezo.push.bean.HuaweiBean;
import com.drarezo.push.bean.MiBean;
import com.drarezo.util.ProcessUtils;
import com.branoro.ConnectApplication;
import com.branoro.cb.ICallback;
import com.branoro.cb.event.PushRegisterResultEvent;
import com.branoro.map.sdk.event.AidlBroadcastEvent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc Aidl返回接口实现类
 * 1、返回注册的推送token
 * 2、unbindUser
 * 3、向其他进程广播Aidl事件
 */

public class ICallbackImpl extends ICallback.Stub {

    //获取进程名
    @Override
    public String getProcessName() throws RemoteException {
        return ProcessUtils.getCurProcessName(ConnectApplication.getInstance());
    }

    //返回app注册成功的Push Token
    @Override
    public String getPushRegToken() throws RemoteException {
        RomType romType = PushUtils.getRomType();
        if (RomType.MIUI == romType) {
            // On MIUI the regId is also set as the MiPush user account before it is returned, so
            // each call binds that account again.
            MiPushClient.setUserAccount(ConnectApplication.getInstance(), MiBean.getInstance().getRegId(), null);
            return MiBean.getInstance().getRegId();
        } else if (RomType.EMUI == romType) {
            return HuaweiBean.getInstance().getToken();
        } else {
            // No token source exists for other ROM types, so callers get an empty string rather
            // than null.
            return "";
        }
    }

    //unbindUser
    @Override
    public void unBindUser() throws RemoteException {
        if (PushUtils.getRomType() == RomType.MIUI) {
            /**Mi推送取消绑定逻辑：若已绑定的账号数大于0，则取消绑定所有账号*/
            Context context = ConnectApplication.getInstance().getApplicationContext();
            List<String> accounts = MiPushClient.getAllUserAccount(context);
            // A null or empty account list leaves nothing to unset.
            if (accounts != null && accounts.size() > 0) {
                for (String account : accounts) {
                    MiPushClient.unsetUserAccount(context, account, null);
                }
            }
        }
    }

    //向其他进程广播Aidl事件
    @Override
    public void pushRegisterResultEvent(PushRegisterResultEvent event) throws RemoteException {
        post(event);
    }

    private void post(AidlBroadcastEvent event) {
        // Events for which fromSameProcess() is true are not posted again. Through this path, only
        // events from another process reach local subscribers.
        if (!event.fromSameProcess()) {
            EventBus.getDefault().post(event);
        }
    }
}
