/*
 * Shows a login screen with phone, WeChat, Alipay and Douyin sign-in, and hands a session key back
 * to the activity that started it. Third-party sign-in starts through LoginAuthManager, and each
 * result comes back as an EventBus event. An onEvent overload turns that event into a code and a
 * client type for getAccessToken. A good token reply either finishes with the session key or opens
 * PhoneLoginActivity with request code 2, whose result onActivityResult passes on. The register
 * call in onCreate must stay paired with the unregister call in onDestroy.
 */
package com.drarezo.start.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout

import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.gyf.immersionbar.ImmersionBar
import com.jakewharton.rxbinding2.view.RxView
import com.drarezo.base.LifecycleActivity
import com.drarezo.log.MLog
import com.drarezo.start.LoginAuthManager
import com.drarezo.start.rest.LoginApi
import com.drarezo.start.util.Util
import com.drarezo.util.ToastUtils
import com.branoro.connect.R
import com.branoro.event.WXEntryEntity
import com.branoro.model.AliPayAuthResult
import com.branoro.widget.ZFontTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : LifecycleActivity() {
    /**
     * Read from the launching intent's "deviceId" extra, so it is null when that extra is absent;
     * it is sent both to the phone screen and in the token form.
     */
    private var deviceId: String? = null

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Registering here, before any sign-in button can be tapped, lets callback events reach
        // the onEvent overloads while this activity is alive.
        EventBus.getDefault().register(this)
        afterView()
        deviceId = intent.getStringExtra("deviceId")

        // throttleFirst keeps only the first tap in any one-second window, so a double tap opens
        // one screen; bindToLifecycle ends the subscription with the activity.
        RxView.clicks(findViewById<LinearLayout>(R.id.login_phone)).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    val intent = Intent(this@LoginActivity, PhoneLoginActivity::class.java)
                    intent.putExtra("deviceId", deviceId)
                    // False marks the plain phone login, unlike the true sent when a new
                    // third-party account must bind a phone.
                    intent.putExtra("is_skip", false)
                    startActivityForResult(intent, 2)
                }

        RxView.clicks(findViewById<LinearLayout>(R.id.login_weixin)).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    LoginAuthManager.authWX(this@LoginActivity, "WX_APP_ID")
                }


        RxView.clicks(findViewById<LinearLayout>(R.id.login_zhifubao)).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    LoginAuthManager.authALiPay(this@LoginActivity)
                }

        RxView.clicks(findViewById<LinearLayout>(R.id.login_douyin)).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    LoginAuthManager.authDY(this@LoginActivity)
                }
    }

    private fun afterView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init()

        val mediumTypeface = Typeface.createFromAsset(assets, "fonts/SourceHanSansCN-Medium.otf")
        val lightTypeface = Typeface.createFromAsset(assets, "fonts/SourceHanSansCN-Light.otf")
        findViewById<ZFontTextView>(R.id.hello_tv).typeface = mediumTypeface
        findViewById<ZFontTextView>(R.id.welcome_tv).typeface = mediumTypeface
        findViewById<ZFontTextView>(R.id.phone_tv).typeface = lightTypeface

        // Chinese locales get the phone icon, and all others get the email icon for the same
        // button.
        if (Util.isZh(this)) {
            findViewById<ImageView>(R.id.phone_or_email_img).setImageDrawable(resources.getDrawable(R.drawable.phone_logo))
        } else {
            findViewById<ImageView>(R.id.phone_or_email_img).setImageDrawable(resources.getDrawable(R.drawable.email_icon))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Neither requestCode nor resultCode is checked: any returned data with session_key is
        // passed on as RESULT_OK. A child closed without data leaves this screen open.
        if (data != null && data.hasExtra("session_key")) {
            val intent = Intent()
            intent.putExtra("session_key", data.extras?.getString("session_key"))
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WXEntryEntity) {
        val code = event.code
        // Events that are not results, or that have an empty code, are ignored without any
        // message.
        if (event.isResult && !TextUtils.isEmpty(code))
            getAccessToken(code, "WeChat")
    }

    //抖音登录回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Authorization.Response) {
        val code = event.authCode
        if (!TextUtils.isEmpty(code))
            getAccessToken(code, "Tiktok")
    }

    //支付宝登录回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AliPayAuthResult) {
        // Only 9000 counts as success; any other result code shows the auth_failed toast.
        if (event.resultCode == 9000) {
            getAccessToken(event.auth_code, "Alipay")
        } else {
            ToastUtils.show(this, getString(R.string.auth_failed))
        }

    }

    @SuppressLint("CheckResult")
    private fun getAccessToken(code: String, clientType: String) {
        // IsDemo is always "0", and ClientType names the provider whose code is being exchanged.
        val requestBody = FormBody.Builder().add("DeviceID", deviceId).add("Code", code)
                .add("ClientType", clientType).add("IsDemo", "0").build()
        // The request runs on the io scheduler and its result is handled on the main thread. It is
        // bound to the lifecycle, so no callback arrives after destroy.
        LoginApi.client().getAccessToken(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({
                    // With errcode "0" and isNew "1", the user goes on to phone binding; with
                    // isNew "0", this activity finishes at once with the session key.
                    if (TextUtils.equals("0", it.errcode)) {
                        // a new account still has to bind a phone number
                        if (TextUtils.equals("1", it.data.isNew)) {
                            val intent = Intent(this@LoginActivity, PhoneLoginActivity::class.java)
                            intent.putExtra("deviceId", deviceId)
                            intent.putExtra("from", clientType)
                            intent.putExtra("session_key", it.data.session_key)
                            intent.putExtra("is_skip", true)
                            startActivityForResult(intent, 2)
                        } else {
                            val intent = Intent()
                            intent.putExtra("session_key", it.data.session_key)
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    } else {
                        ToastUtils.show(this@LoginActivity, getString(R.string.get_access_token_failed))
                    }
                }, {
                    // Network and parsing failures are only logged, and the user sees no toast.
                    MLog.e(it.message)
                })
    }
}
