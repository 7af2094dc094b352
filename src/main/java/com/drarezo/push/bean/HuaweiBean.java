package com.drarezo.push.bean;

import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;
import com.branoro.connect.R;

/**
 * Huawei push: fetches the app's token off the main thread and holds it.
 */
public class HuaweiBean {
    private static final HuaweiBean INSTANCE = new HuaweiBean();
    private volatile String token;

    public interface BindCallback {
        /** @param msg the token when bound, else why binding failed */
        void onResult(String msg);
    }

    public static HuaweiBean getInstance() {
        return INSTANCE;
    }

    public void bind(Context context, BindCallback callback) {
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            String msg;
            try {
                token = HmsInstanceId.getInstance(appContext).getToken(appContext.getString(R.string.huawei_push_app_id), "HCM");
                msg = token;
            } catch (Exception e) {
                msg = e.getMessage();
            }
            callback.onResult(msg);
        }, "huawei-push-bind").start();
    }

    /**
     * @return the token, null until bound
     */
    public String getToken() {
        return token;
    }
}
