package com.drarezo.lifecycle

/**
 * <p>
 * 说明：App生命周期管理接口。
 * </p>
 *
 */
interface AppLifecycleCallbacks {
    /**
     * 进程启动时回调
     * */
    fun onAppStartup()

    /**
     * 从后台返回前台时回调通知(只要Activity完成了onStart(),就认为是前台)
     * @param duration 从进入到后台到返回前台的时间间隔 ms
     * */
    fun onAppForeground(duration: Long)

    /**
     * 切换到后台时回调通知(从前台循环到后台，只要最后一个Activity离开前台，就认为是后台)
     * @param activeDuration 从返回前台到切入后台持续时间 ms
     * */
    fun onAppBackground(activeDuration: Long)
}
