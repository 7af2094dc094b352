/*
 * Decides at launch whether the module must be fetched before the embedded uni-app can open.
 * onCreate, and again on each successful HBuilderInitEvent, asks ModuleBean for the module's
 * widgets with this activity as the AfterGetWidgets receiver. doAfter then reads the stored
 * ModuleInfo and either opens the app at once or waits. While it waits, RefreshModuleProgressEvent
 * drives the progress panel, and on state 3 loadWGT releases the wgt package and opens the app. A
 * RefreshModuleFailEvent opens the app directly, and all events arrive only after registration in
 * onStart.
 */
package com.branoro.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.drarezo.base.LifecycleActivity
import com.drarezo.log.MLog
import com.branoro.common.sdk.util.URL
import com.branoro.connect.R
import com.branoro.event.HBuilderInitEvent
import com.branoro.glide.GlideUtil
import com.branoro.map.sdk.bean.AfterGetWidgets
import com.branoro.map.sdk.bean.ModuleBean
import com.branoro.map.sdk.database.dao.ModuleDao
import com.branoro.map.sdk.event.RefreshModuleFailEvent
import com.branoro.map.sdk.event.RefreshModuleProgressEvent
import com.branoro.map.sdk.model.ModuleInfo
import io.dcloud.common.DHInterface.ICallBack
import io.dcloud.feature.sdk.DCUniMPSDK
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Launch screen that checks the "com.solvivex.hollypm.auction" module, downloads it if needed, then
 * starts the uni-app and finishes.
 */
class MainActivity :LifecycleActivity(),AfterGetWidgets {

    private var appId : String ?= null
    /**
     * Set by doAfter from the local database and read by the progress handler for the panel icon,
     * so it is null until doAfter runs or when no record is stored.
     */
    private var module : ModuleInfo ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        appId = resources.getString(R.string.hbuilder_appid)
        // Any exception from the request skips the module check and goes straight to openUniApp.
        try {
            ModuleBean.getInstance(getContext()).getWidgetsWithoutToken(this,true,"com.solvivex.hollypm.auction")
        }catch (e:Exception){
            e.printStackTrace()
            openUniApp()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HBuilderInitEvent) {
        // Only a successful SDK init repeats the widget request; a failed one leaves the screen
        // unchanged.
        if(event.isResult){
            try {
                ModuleBean.getInstance(getContext()).getWidgetsWithoutToken(this,true,"com.solvivex.hollypm.auction")
            }catch (e:Exception){
                e.printStackTrace()
                openUniApp()
            }
        }
    }
    override fun doAfter() {
        try {
            module = ModuleDao.getInstance(getContext()).queryForIdentifier("com.solvivex.hollypm.auction")
            // needUpdate stays false when no record is stored, so a missing record opens the app
            // without a download. Example: a record that exists locally with isUpdatable false
            // opens now; a record not found by isExits gives true, so this method returns and
            // progress events take over.
            var needUpdate = false
            if (module != null) {
                needUpdate = if (ModuleBean.getInstance(getContext()).isExits(module)) {
                    // A null isUpdatable throws here, and the catch below turns that into
                    // openUniApp.
                    module?.isUpdatable?:throw NullPointerException()
                } else {
                    true
                }
            }
            if (!needUpdate) {
                openUniApp()
            }
        }catch ( e : Exception){
            MLog.e(e.message)
            openUniApp()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshModuleProgressEvent){
        // The panel is shown again on every event, which also resets the progress text before the
        // branch below overwrites it.
        showUpdateModulePanel(module)
        // 6: waiting, 2: installing, 3: download complete, otherwise downloading
        when (event.state) {
            6 -> findViewById<TextView>(R.id.process_tv).text = getString(R.string.waiting)
            2 ->findViewById<TextView>(R.id.process_tv).text = getString(R.string.app_installing)
            3 -> {
                MLog.d("download complete")
                loadWGT()
            }
            else -> findViewById<TextView>(R.id.process_tv).text = getString(R.string.p_web_loading_process) + event.progress + "%"
        }
    }

    private fun loadWGT() {
        val modulePath = URL.getModulePath("com.solvivex.hollypm.auction")
        // The wgt path is the module directory with the hbuilder_path resource appended directly,
        // so any separator has to come from one of those two values.
        val wgtPath = modulePath + resources.getString(R.string.hbuilder_path)
        DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath(resources.getString(R.string.hbuilder_appid), wgtPath, ICallBack { code, _ ->
            if (code == 1) {
                openUniApp()
            } else {
                Toast.makeText(getContext(), "资源释放失败", Toast.LENGTH_SHORT).show()
            }
            null
        })
    }

    private fun openUniApp(){
        // finish() is called once the app is started. Until the SDK is initialized this screen
        // stays, and HBuilderInitEvent retries the widget request.
        runOnUiThread(Runnable {
            try {
                if (DCUniMPSDK.getInstance().isInitialize) {
                    if (DCUniMPSDK.getInstance().isExistsApp(appId)) {
                        DCUniMPSDK.getInstance().startApp(getContext(), appId)
                        finish()
                    } else {
                        // When the SDK has no copy of the app yet, the wgt is released first, and
                        // its callback calls openUniApp again, which then starts it.
                        loadWGT()
                    }
                }
            }catch (e:Exception){
                MLog.e("=================" + e.message)
                Toast.makeText(getContext(), e.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showUpdateModulePanel(info: ModuleInfo?) {
        val mainBackground = findViewById<ImageView>(R.id.main_bg)
        mainBackground.visibility = View.GONE
        val updatePanel = findViewById<RelativeLayout>(R.id.update_module_panel)
        updatePanel.visibility = View.VISIBLE
        val processText = findViewById<TextView>(R.id.process_tv)
        processText.text = getString(R.string.p_web_loading_process)
        if (info != null) {
            GlideUtil.loadModuleIcon(findViewById(R.id.icon_iv), info.icon)
        }
    }


    override fun onDestroy() {
        // Because unregistering happens only here, events still arrive while the activity is
        // stopped.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on each return to the foreground, so the check avoids a second
        // registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(Exception::class)
    fun onEvent(event: RefreshModuleFailEvent) {
        // On a failed refresh, the already installed app is opened, released first if needed.
        openUniApp()
    }

}
