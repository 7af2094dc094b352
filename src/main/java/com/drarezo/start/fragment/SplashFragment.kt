/*
 * Runs the launch screen: it shows an optional timed ad, then starts an update check, and picks
 * the next screen once that check and a widget fetch begun in onCreate have both reported.
 * openNextScreen reads the stored module record and may copy a bundled wgt package out of assets.
 * It then opens MainActivity or hands off to DCUniMPSDK. Starting the uni app may have to wait for
 * SDK initialisation, which arrives through EventBus as HBuilderInitEvent. Fields on the fragment
 * carry state between these asynchronous steps: isDoAfter joins the two launch signals, and
 * countdown lets a skip cancel the ad timer.
 */
package com.drarezo.start.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.view.RxView
import com.drarezo.base.BaseFragment
import com.drarezo.log.MLog
import com.branoro.ConnectApplication
import com.branoro.activity.MainActivity
import com.branoro.bean.ConfigBean
import com.branoro.bean.SplashAdBean
import com.branoro.common.sdk.util.FileCopeTool
import com.branoro.common.sdk.util.URL
import com.branoro.connect.R
import com.branoro.event.AppUpdateEvent
import com.branoro.event.HBuilderInitEvent
import com.branoro.fragment.AppUpdateFragment
import com.branoro.map.sdk.bean.AfterGetWidgets
import com.branoro.map.sdk.bean.ModuleBean
import com.branoro.map.sdk.database.dao.ModuleDao
import com.branoro.map.sdk.model.ModuleInfo

import io.dcloud.feature.sdk.DCUniMPSDK
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Launch gate: openNextScreen() runs only once both the widget fetch (doAfter) and the update-check
 * callback have reported. Whichever arrives first only sets isDoAfter.
 */
class SplashFragment : BaseFragment(), AfterGetWidgets {

    /**
     * Ad display length in seconds, read from SplashAdBean and counted down to zero on screen.
     */
    private var duration: Long = 0
    private var appId: String? = null
    private lateinit var moduleWgtPath: String
    private var module: ModuleInfo? = null
    /**
     * Set when openUniApp finds the SDK not yet initialised, so the HBuilderInitEvent handler
     * knows to finish the launch.
     */
    private var awaitingSdkInit: Boolean = false
    private var isClickSkip: Boolean = false
    /**
     * Flips to true on the first of the two launch signals, so the second one sees it set and
     * proceeds.
     */
    private var isDoAfter: Boolean = false
    private lateinit var ad_layout: View
    private lateinit var skip_tips: TextView
    private lateinit var ad_iv: ImageView
    private var countdown: Disposable? = null
    private var adWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ConfigBean.getInstance().config("sys_app_version_identify", "V5")
        appId = resources.getString(R.string.hbuilder_appid)
        moduleWgtPath = URL.getModulePath("com.solvivex.hollypm.auction") + resources.getString(R.string.hbuilder_path)
        try {
            // The result comes back through doAfter, one of the two launch signals; a throw here
            // is only printed.
            ModuleBean.getInstance(context).getWidgetsWithoutToken(this, false, "com.solvivex.hollypm.auction")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ad_layout = view.findViewById<View>(R.id.ad_layout)!!
        skip_tips = view.findViewById<TextView>(R.id.skip_tips)!!
        ad_iv = view.findViewById<ImageView>(R.id.ad_iv)!!
        showAd()
    }

    @SuppressLint("CheckResult")
    private fun showAd() {
        duration = SplashAdBean.duration().toLong()
        // Needs a non-zero duration and a valid time window; a negative duration still enters this
        // branch.
        if (duration != 0L && SplashAdBean.inExpriedTime()) {
            val url = SplashAdBean.url()
            if (!TextUtils.isEmpty(url)) {
                ad_layout.visibility = View.VISIBLE
                val canSkip = SplashAdBean.canSkip()
                skip_tips.visibility = if (canSkip) View.VISIBLE else View.GONE
                // Clicks are throttled to one per 500 ms and dropped entirely by the filter when
                // the ad may not be skipped.
                RxView.clicks(skip_tips)
                        .filter { canSkip }
                        .compose(bindToLifecycle())
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .doOnNext {
                            // Skipping ends the countdown, so its end does not go on a second time.
                            if (countdown?.isDisposed == false) {
                                countdown?.dispose()
                                checkAppUpdate()
                            }
                        }
                        .subscribe()
                loadAd(url)
                // With duration 5, take(6) lets ticks 0..5 through, which map to 5,4,3,2,1,0
                // before completing; a negative duration gives take(0), so the stream completes at
                // once.
                countdown = Observable.interval(0, 1, TimeUnit.SECONDS).take(if (duration > 0) duration + 1 else 0).map {
                    duration - it
                }.observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate {
                            // Fires only on completion or error, so the update check starts when
                            // the countdown ends or fails.
                            checkAppUpdate()
                        }
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError {
                            MLog.e(it)
                        }
                        .subscribe {
                            if (canSkip) {
                                // The format string gets the remaining seconds; without skip
                                // support only the bare number is shown.
                                skip_tips.text = getString(R.string.mc_skip_tips_format, it)
                            } else {
                                skip_tips.text = it.toString()
                            }
                        }
            } else {
                checkAppUpdate()
            }
        } else {
            // No ad (zero duration) or one outside its time window: the launch flow starts without
            // waiting.
            checkAppUpdate()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadAd(url: String) {
        // Type "1" is an image loaded by Glide and "2" a web page; any other value leaves the ad
        // area empty.
        when (SplashAdBean.type()) {
            "1" -> {
                Glide.with(this).load(url).into(ad_iv)
            }
            "2" -> {
                // Built on the application context and kept in adWebView so onDestroy can destroy
                // it; index 0 places it beneath the other ad children.
                val webview = WebView(ConnectApplication.getAppContext())
                webview.settings.javaScriptEnabled = true
                webview.loadUrl(url)
                (ad_layout as ViewGroup).addView(webview, 0)
                adWebView = webview
            }
            else -> {

            }
        }
    }

    private fun checkAppUpdate() {
        val checkAppUpdateFragment = AppUpdateFragment()
        // AppUpdateFragment is added without a container; commitAllowingStateLoss avoids the
        // exception a normal commit throws once the activity state is saved, e.g. when the
        // countdown ends in the background.
        activity!!.supportFragmentManager
                .beginTransaction()
                .add(checkAppUpdateFragment, AppUpdateFragment::class.java.simpleName)
                .commitAllowingStateLoss()
        checkAppUpdateFragment.setCheckAppUpdateBackCall {
            // The update-check result joins the same two-signal gate as doAfter.
            if (!isClickSkip) {
                if (isDoAfter) {
                    openNextScreen()
                } else {
                    isDoAfter = true
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppUpdateEvent?) {
        // An AppUpdateEvent opens the next screen directly, without waiting for the gate.
        openNextScreen()
    }

    private fun openNextScreen() {
        try {
            module = ModuleDao.getInstance(ConnectApplication.getAppContext()).queryForIdentifier("com.solvivex.hollypm.auction")

            // A missing record or buildNo "22" selects the package bundled in assets, named after
            // appId.
            if (module == null || TextUtils.equals(module?.buildNo, "22")) {
                val hbuilderPath: String = URL.WWW_PATH + resources.getString(R.string.hbuilder_path)
                //删除遗留文件
                val dirFile = File(URL.WWW_PATH)
                if (!dirFile.exists()) dirFile.mkdirs()
                val hbuilderFile = File(hbuilderPath)
                // Deleting first makes the exists check below reflect only this copy.
                if (hbuilderFile.exists()) {
                    hbuilderFile.delete()
                }

                try {
                    val isCopy = FileCopeTool.copyAssetsFile(context, "$appId.wgt", hbuilderPath)
                    val wgtFile = File(hbuilderPath)
                    if (isCopy && wgtFile.exists()) {
                        loadWGT(hbuilderPath)
                    } else {//本地不存在，进入主界面
                        startActivity(Intent(activity, MainActivity::class.java))
                        activity?.finish()
                    }
                    // Both outcomes end here; only a throwing copy continues below, where a null
                    // module makes !! throw and the outer catch calls openUniApp.
                    return
                } catch (e: Exception) {
                    MLog.e(e.message)
                }

            }
            // Updatable modules go to MainActivity; others launch straight into the uni app.
            if (module!!.isUpdatable) {
                startActivity(Intent(activity, MainActivity::class.java))
                activity?.finish()
            } else {
                openUniApp()
            }
        } catch (e: Exception) {
            MLog.e(e.message)
            openUniApp()
        }
    }

    private fun openUniApp() {
        // Keeps the SDK calls on the main thread whichever thread calls in, including the wgt
        // release callback.
        runOnUiThread {
            try {
                if (DCUniMPSDK.getInstance().isInitialize) {
                    if (DCUniMPSDK.getInstance().isExistsApp(appId)) {
                        DCUniMPSDK.getInstance().startApp(context, appId)
                        activity?.finish()
                    } else {
                        // When the app is not yet installed, its package is released from
                        // moduleWgtPath; on success the release callback calls back into
                        // openUniApp.
                        loadWGT(moduleWgtPath)
                    }
                } else {
                    awaitingSdkInit = true
                }

            } catch (e: Exception) {
                MLog.e(e.message)
            }
        }
    }

    private fun loadWGT(wgtPath: String) {
        DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath(appId, wgtPath) { code, _ ->
            if (code == 1) {
                openUniApp()
            } else {
                Toast.makeText(context, "资源释放失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun doAfter() {
        if (isDoAfter) {
            openNextScreen()
        } else {
            isDoAfter = true
        }
    }

    override fun onDestroy() {
        // Unregistering in onDestroy rather than onStop keeps SDK-init and update events arriving
        // while the screen is stopped.
        EventBus.getDefault().unregister(this)
        adWebView?.destroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // onStart can run more than once, and EventBus throws when an already registered
        // subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HBuilderInitEvent) {
        // Acts only when openUniApp deferred the launch; an init event with a false result is
        // ignored.
        if (event.isResult && awaitingSdkInit) {
            try {
                if (DCUniMPSDK.getInstance().isExistsApp(appId)) {
                    DCUniMPSDK.getInstance().startApp(context, appId)
                    activity?.finish()
                } else {
                    loadWGT(moduleWgtPath)
                }
            } catch (e: Exception) {
                MLog.e(e.message)
            }
        }
    }

    companion object {

        fun newInstance(): SplashFragment? {
            return SplashFragment()
        }
    }
}
