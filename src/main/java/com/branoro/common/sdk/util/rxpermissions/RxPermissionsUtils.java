/*
 * Wraps RxPermissions so a permission request can start from any Context. An Activity is used
 * directly. Otherwise the application context must implement ICommonContext and supply its current
 * activity, or IllegalArgumentException is raised. getInstance resolves the activity immediately.
 * request and requestEach resolve it inside an Observable subscribed on the main thread and then
 * flatMap into a new RxPermissions request, so nothing runs until someone subscribes.
 */
package com.branoro.common.sdk.util.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.branoro.common.sdk.ICommonContext;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

public class RxPermissionsUtils {

    /**
     * 对RxPermissions的封装，支持所有context
     * @param context 上下文对象Activity or Application
     * @return RxPermissions instance
     */
    @UiThread
    public static RxPermissions getInstance(@NonNull Context context){
        // The activity is resolved synchronously here, so a missing ICommonContext throws straight
        // to the caller.
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Context applicationContext = context.getApplicationContext();
            if(applicationContext instanceof ICommonContext){
                activity = ((ICommonContext) applicationContext).getCurrentActivity();
            }else{
                throw new IllegalArgumentException("To use RxPermissionsUtils,application must implements ICommonContext");
            }
        }
        // Each call builds a new RxPermissions around the resolved activity; @UiThread asks
        // callers to invoke this on the main thread.
        return new RxPermissions(activity);
    }
    /**
     * 获取activity
     * @param context
     * @return 前端activity
     */
    private static Observable<Activity> getActivityObservable(@NonNull Context context) {
        // Performs the same resolution as getInstance, but deferred. subscribeOn(mainThread) runs
        // the map on the main thread, and an IllegalArgumentException thrown inside the map
        // reaches subscribers as onError instead of being thrown to the caller.
        return Observable.just(context)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<Context, Activity>() {
                    @Override
                    public Activity apply(Context context) throws Exception {
                        Activity activity;
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                        } else {
                            Context applicationContext = context.getApplicationContext();
                            if(applicationContext instanceof ICommonContext){
                                activity = ((ICommonContext) applicationContext).getCurrentActivity();
                            }else{
                                throw new IllegalArgumentException("To use RxPermissionsUtils,application must implements ICommonContext");
                            }
                        }
                        return activity;
                    }
                });
    }

    /**
     * @desc 批量请求权限
     * @param context 上下文对象Activity or Application
     * @param permissions 要请求权限的组
     * @return rx返回 拥有权限为true 没有权限为false的简单表达式
     */
    public static Observable<Boolean> request(@NonNull Context context,final String... permissions) {
        return getActivityObservable(context)
                .flatMap(new Function<Activity, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Activity activity) throws Exception {
                        // request emits a single Boolean, which is true only when every listed
                        // permission is granted.
                        return new RxPermissions(activity).request(permissions);
                    }
                });
    }

    /**
     * @desc 批量请求权限
     * @param context 上下文对象Activity or Application
     * @param permissions 要请求权限的组
     * @return rx返回 详细信息表达式
     */
    public static Observable<Permission> requestEach(@NonNull Context context,final String... permissions) {
        return getActivityObservable(context)
                .flatMap(new Function<Activity, ObservableSource<Permission>>() {
                    @Override
                    public ObservableSource<Permission> apply(Activity activity) throws Exception {
                        // requestEach emits one Permission per requested name, each carrying its
                        // own granted state, for callers that need per-permission results.
                        return new RxPermissions(activity).requestEach(permissions);
                    }
                });
    }
}
