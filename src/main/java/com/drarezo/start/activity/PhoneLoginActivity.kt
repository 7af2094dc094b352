/*
 * The screen takes an account and a code that was sent to it, posts them through LoginApi and
 * returns a session_key as RESULT_OK. onCreate reads deviceId, session_key and is_skip from the
 * intent and sets isZh once. sendCode and regOrLogin both start their forms from accountForm, so
 * the field name follows isZh. Both requests run on the io scheduler, answer on the main thread
 * and are bound to the lifecycle, so their results are dropped once the screen is gone.
 */
package com.drarezo.start.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.drarezo.base.LifecycleActivity
import com.drarezo.log.MLog
import com.drarezo.start.rest.LoginApi
import com.drarezo.start.util.Util
import com.drarezo.util.ToastUtils
import com.branoro.connect.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.FormBody

/**
 * Signs in (or registers) with a code sent to a phone number on a Chinese locale, to an e-mail
 * address otherwise, and returns the session_key. With is_skip (a new account from WeChat, Alipay
 * or Douyin, whose session_key it is given) the number binds to that account, or the screen can be
 * skipped and returns the given key.
 */
class PhoneLoginActivity : LifecycleActivity() {
    private var deviceId: String? = null
    private var sessionKey: String? = null
    /**
     * Set once in onCreate and read by accountForm and sendCode, so the hint, keyboard, endpoint
     * and form field always agree.
     */
    private var isZh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)
        deviceId = intent.getStringExtra("deviceId")
        sessionKey = intent.getStringExtra("session_key")
        isZh = Util.isZh(this)

        val accountEt = findViewById<EditText>(R.id.account_et)
        val codeEt = findViewById<EditText>(R.id.code_et)
        accountEt.setHint(if (isZh) R.string.login_phone_hint else R.string.login_email_hint)
        accountEt.inputType = if (isZh) InputType.TYPE_CLASS_PHONE
        else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        val skipBtn = findViewById<Button>(R.id.skip_btn)
        // is_skip defaults to false, which hides the button; skipping returns the session_key that
        // came in, which may be null.
        skipBtn.visibility = if (intent.getBooleanExtra("is_skip", false)) View.VISIBLE else View.GONE
        skipBtn.setOnClickListener { finishWith(sessionKey) }
        findViewById<Button>(R.id.send_code_btn).setOnClickListener { sendCode(accountEt.text.toString().trim()) }
        findViewById<Button>(R.id.login_btn).setOnClickListener {
            regOrLogin(accountEt.text.toString().trim(), codeEt.text.toString().trim())
        }
    }

    /**
     * A missing deviceId is sent as an empty DeviceID rather than left out; for example, isZh
     * false and account a@b give DeviceID and Email=a@b.
     */
    private fun accountForm(account: String): FormBody.Builder =
            FormBody.Builder().add("DeviceID", deviceId ?: "").add(if (isZh) "Mobile" else "Email", account)

    @SuppressLint("CheckResult")
    private fun sendCode(account: String) {
        val body = accountForm(account).build()
        // A Chinese locale asks for an SMS code, any other locale for an e-mail code, with the
        // same form.
        val request = if (isZh) LoginApi.client().sendSms(body) else LoginApi.client().sendEMail(body)
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({
                    // Only errcode "0" counts as sent; any other value, null included, shows the
                    // failure toast and keeps the screen open.
                    ToastUtils.show(this, getString(if (TextUtils.equals("0", it.errcode)) R.string.login_code_sent
                    else R.string.login_send_code_failed))
                }, {
                    // Network and parse errors are logged and shown with the same toast as a
                    // non-zero errcode.
                    MLog.e(it.message)
                    ToastUtils.show(this, getString(R.string.login_send_code_failed))
                })
    }

    @SuppressLint("CheckResult")
    private fun regOrLogin(account: String, code: String) {
        // Code is added after DeviceID and the account field, and SessionKey is added only when
        // one came in with the intent.
        val form = accountForm(account).add("Code", code)
        // the number or address is bound to the new account this session key belongs to
        sessionKey?.let { form.add("SessionKey", it) }
        LoginApi.client().regOrLogin(form.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({
                    // it.data is read only on the errcode "0" branch; any other code leaves the
                    // screen open for another try.
                    if (TextUtils.equals("0", it.errcode)) finishWith(it.data.session_key)
                    else ToastUtils.show(this, getString(R.string.login_failed))
                }, {
                    MLog.e(it.message)
                    ToastUtils.show(this, getString(R.string.login_failed))
                })
    }

    /**
     * The result is always RESULT_OK, even with a null key, so the caller has to check the extra
     * itself.
     */
    private fun finishWith(key: String?) {
        setResult(RESULT_OK, Intent().putExtra("session_key", key))
        finish()
    }
}
