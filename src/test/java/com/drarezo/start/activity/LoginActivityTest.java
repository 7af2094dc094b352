/*
 * Drives sign-in end to end under Robolectric. The mini-program's CommonModule starts
 * LoginActivity for a result. A WeChat, Douyin, Alipay or phone answer may lead on to
 * PhoneLoginActivity, and the session key travels back through each screen's result to the
 * module's callback. setUp starts a fresh sign-in server at the build's login URL, and tearDown
 * closes the screens and stops that server. Each test passes a finished screen's result code and
 * intent to the screen below with receiveResult, in stack order. The helpers wait up to ten
 * seconds for asynchronous work rather than assuming it is done.
 */
package com.drarezo.start.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.branoro.connect.BuildConfig;
import com.branoro.connect.R;
import com.branoro.model.AliPayAuthResult;
import com.branoro.module.CommonModule;
import com.drarezo.base.ActivityStack;
import com.drarezo.start.LegacyToast;
import com.drarezo.start.Screens;
import com.solvivex.hollypm.auction.douyinapi.DouYinEntryActivity;
import com.taobao.weex.WXSDKEngine;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.dcloud.feature.sdk.DCUniMPActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.SignInServer;

/** Sign-in as the mini-program and the user run it, against the stand-in sign-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = LegacyToast.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SignInServer server;

    @Before
    public void setUp() throws Exception {
        // Started at BuildConfig.LOGIN_API_URL so the screens' requests reach it. Each test gets
        // its own server, which tearDown stops.
        server = Screens.startServer(() -> SignInServer.start(BuildConfig.LOGIN_API_URL));
        // The host creates modules by registered name, so CommonModule must be registered before a
        // test calls host.module("CommonModule").
        WXSDKEngine.registerModule("CommonModule", CommonModule.class);
    }

    @After
    public void tearDown() {
        // Closes every screen the test opened before stopping the server started in setUp.
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void newAccountBindsAnAddressThenSignsStraightBackIntoTheMiniProgram() throws Exception {
        DCUniMPActivity host = Screens.show(new Intent(app, DCUniMPActivity.class).putExtra(DCUniMPActivity.EXTRA_APP_ID, "app"));
        // Initialises ActivityStack and adds the host only when the host is missing, so the host
        // is never added twice.
        if (!ActivityStack.hasActivity(host)) {
            ActivityStack.init(app);
            ActivityStack.getActivityStack().add(host);
        }
        // The module the host created for the registered name. Its loginModule starts sign-in and
        // answers through the callback, and each answer lands in answers.
        CommonModule module = (CommonModule) host.module("CommonModule");
        List<Object> answers = new ArrayList<>();
        JSONObject options = new JSONObject();
        options.put("deviceId", "device-1");

        // backing out of the sign-in screen answers no session key
        module.loginModule(options, answers::add);
        // Waits for the host to start LoginActivity for a result, then checks that the device id
        // from options was passed on.
        IntentForResult toLogin = next(host);
        assertEquals("device-1", toLogin.intent.getStringExtra("deviceId"));
        LoginActivity login = Screens.show(toLogin.intent);
        // Back closes LoginActivity without a session key. Its result is then handed to the host
        // by hand, as the system would deliver it.
        login.onBackPressed();
        shadowOf(host).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Exactly one answer, carrying no session_key. It is removed so that later index checks
        // start from an empty list.
        assertTrue(answers.size() == 1 && ((JSONObject) answers.remove(0)).get("session_key") == null);
        module.onActivityResult(2, Activity.RESULT_OK, new Intent()); // another screen's result is not the sign-in's
        assertTrue(answers.isEmpty());

        module.loginModule(options, answers::add);
        toLogin = next(host);
        login = Screens.show(toLogin.intent);
        // A first WeChat answer for an account with no bound address. Sign-in does not finish here
        // but moves on to PhoneLoginActivity.
        weChatAnswers("wx-alice");

        IntentForResult toPhone = next(login);
        // is_skip true and from "WeChat" mark a third-party sign-in whose address binding may be
        // skipped, so the phone screen shows its skip button.
        assertTrue(toPhone.intent.getBooleanExtra("is_skip", false));
        assertEquals("WeChat", toPhone.intent.getStringExtra("from"));
        PhoneLoginActivity phone = Screens.show(toPhone.intent);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.skip_btn).getVisibility());
        // Without the zh qualifier, the account field asks for an email address. The
        // Chinese-locale test below expects the phone hint instead.
        assertEquals(app.getString(R.string.login_email_hint), ((EditText) phone.findViewById(R.id.account_et)).getHint().toString());
        String key = signIn(phone, "alice@example.com");
        shadowOf(login).receiveResult(toPhone.intent, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        // Once the phone screen answers OK, LoginActivity finishes itself, and its result carries
        // the key on to the host.
        assertTrue(login.isFinishing());
        shadowOf(host).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Index 0 because the first answer was removed earlier. This is the answer to the second
        // loginModule call.
        assertEquals(key, ((JSONObject) answers.get(0)).getString("session_key"));

        // the account has an address now: the same WeChat user signs straight in
        module.loginModule(options, answers::add);
        toLogin = next(host);
        LoginActivity again = Screens.show(toLogin.intent);
        weChatAnswers("wx-alice");
        // With an address bound, the WeChat answer alone makes LoginActivity finish, without the
        // phone screen being driven.
        assertTrue(Screens.waitFor(again::isFinishing, 10_000));
        shadowOf(host).receiveResult(toLogin.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        String second = ((JSONObject) answers.get(1)).getString("session_key");
        assertNotNull(second);
        // The direct sign-in yields a new session key, not the one from the binding step.
        assertNotEquals(key, second);
    }

    @Test
    public void douyinAnswerReachesTheSignInScreenAndTheNewAccountMaySkip() {
        // Opened directly, without a host, since only its hand-off to the phone screen is checked.
        LoginActivity login = Screens.show(new Intent(app, LoginActivity.class).putExtra("deviceId", "device-2"));
        // Type 2 is an authorization answer and error code 0 is success, so the entry screen takes
        // the auth code and closes.
        DouYinEntryActivity entry = Screens.show(new Intent(app, DouYinEntryActivity.class)
                .putExtra("_douyin_type", 2).putExtra("_douyin_error_code", 0).putExtra("_douyin_auth_code", "dy-bob"));
        assertTrue(entry.isFinishing());

        IntentForResult toPhone = next(login);
        assertEquals("Tiktok", toPhone.intent.getStringExtra("from"));
        // The Douyin route already gives the phone screen a session key, so a skip can return that
        // key untouched.
        String given = toPhone.intent.getStringExtra("session_key");
        assertNotNull(given);
        PhoneLoginActivity phone = Screens.show(toPhone.intent);
        // Skipping returns the key given on the way in, unchanged, as the phone screen's result.
        phone.findViewById(R.id.skip_btn).performClick();
        assertEquals(given, shadowOf(phone).getResultIntent().getStringExtra("session_key"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void phoneNumberSignInOnAChineseLocaleRefusesAWrongCode() {
        LoginActivity login = Screens.show(new Intent(app, LoginActivity.class).putExtra("deviceId", "device-3"));
        ImageView image = login.findViewById(R.id.phone_or_email_img);
        // On the zh locale, the sign-in screen shows the phone logo, and its phone button leads to
        // a phone-number sign-in.
        assertEquals(R.drawable.phone_logo, shadowOf(image.getDrawable()).getCreatedFromResId());
        login.findViewById(R.id.login_phone).performClick();

        IntentForResult toPhone = next(login);
        // The default is true, so a missing extra fails the check. A plain phone sign-in must not
        // be skippable.
        assertFalse(toPhone.intent.getBooleanExtra("is_skip", true));
        PhoneLoginActivity phone = Screens.show(toPhone.intent);
        assertEquals(View.GONE, phone.findViewById(R.id.skip_btn).getVisibility());
        assertEquals(app.getString(R.string.login_phone_hint), ((EditText) phone.findViewById(R.id.account_et)).getHint().toString());
        ((EditText) phone.findViewById(R.id.account_et)).setText("13800000000");
        phone.findViewById(R.id.send_code_btn).performClick();
        // The code is sent asynchronously. waitFor polls until the server records one for the
        // number.
        assertTrue(Screens.waitFor(() -> server.codeSentTo("13800000000") != null, 10_000));
        String code = server.codeSentTo("13800000000");
        ((EditText) phone.findViewById(R.id.code_et)).setText(code.equals("000000") ? "000001" : "000000");
        phone.findViewById(R.id.login_btn).performClick();
        // A wrong code shows the login_failed toast, and the screen stays open for another try.
        assertTrue(Screens.waitFor(() -> app.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()), 10_000));
        assertFalse(phone.isFinishing());

        ((EditText) phone.findViewById(R.id.code_et)).setText(code);
        phone.findViewById(R.id.login_btn).performClick();
        // The correct code makes the phone screen finish with a session key in its result.
        assertTrue(Screens.waitFor(phone::isFinishing, 10_000));
        assertNotNull(shadowOf(phone).getResultIntent().getStringExtra("session_key"));
    }

    @Test
    public void failedAuthorizationsAndTokenRequestsLeaveTheScreenOpen() {
        // no device id: the server refuses the code
        LoginActivity login = Screens.show(new Intent(app, LoginActivity.class).putExtra("deviceId", ""));
        // Status 6001 with no auth code is a failed authorization, and the screen shows the
        // auth_failed toast.
        EventBus.getDefault().post(new AliPayAuthResult(new Bundle(), 6001));
        assertTrue(Screens.waitFor(() -> app.getString(R.string.auth_failed).equals(ShadowToast.getTextOfLatestToast()), 10_000));

        Bundle alipay = new Bundle();
        alipay.putString("auth_code", "ali-carol");
        // Status 9000 with an auth code gets past authorization, but the empty device id makes the
        // token request fail, giving get_access_token_failed.
        EventBus.getDefault().post(new AliPayAuthResult(alipay, 9000));
        assertTrue(Screens.waitFor(() -> app.getString(R.string.get_access_token_failed).equals(ShadowToast.getTextOfLatestToast()), 10_000));

        server.stop();
        weChatAnswers("wx-dave");
        // With the server stopped, the WeChat code cannot be exchanged. waitFor(() -> false, 1000)
        // only lets a second pass, and its result is ignored, before checking that the screen is
        // still open.
        Screens.waitFor(() -> false, 1000);
        assertFalse(login.isFinishing());
    }

    /** WeChat's answer to SendAuth.Req, sent the way WeChat sends it to <package>.wxapi.WXEntryActivity. */
    private void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key is added to the bundle the response wrote, next to the response fields.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // Robolectric only records the started entry activity, so it is shown by hand. It must
        // finish at once after handling the answer.
        Activity entry = Screens.show(shadowOf(app).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }

    /** Sends a code to the address, enters it and signs in; the session key the screen returns. */
    private String signIn(PhoneLoginActivity phone, String address) {
        ((EditText) phone.findViewById(R.id.account_et)).setText(address);
        phone.findViewById(R.id.send_code_btn).performClick();
        // Waits for the server to record a code for this address, then types that code.
        assertTrue(Screens.waitFor(() -> server.codeSentTo(address) != null, 10_000));
        ((EditText) phone.findViewById(R.id.code_et)).setText(server.codeSentTo(address));
        phone.findViewById(R.id.login_btn).performClick();
        // The phone screen finishes once sign-in succeeds, and its result holds the session key.
        assertTrue(Screens.waitFor(phone::isFinishing, 10_000));
        return shadowOf(phone).getResultIntent().getStringExtra("session_key");
    }

    private IntentForResult next(Activity activity) {
        // A one-element array lets the lambda store the intent it polled, since a lambda can write
        // only through an effectively final reference.
        IntentForResult[] next = new IntentForResult[1];
        // getNextStartedActivityForResult removes the intent it returns, so each call sees only
        // starts that came after the previous one.
        assertTrue(Screens.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 10_000));
        return next[0];
    }
}
