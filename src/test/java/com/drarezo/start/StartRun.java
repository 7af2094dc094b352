/*
 * Drives the app from its launcher screen to the mini-program host twice, printing each screen's
 * class and visible texts whenever they change, then acts as the host for sign-in, push and the
 * two players. start opens the three local servers, retrying while a port is busy, and stops them
 * in its finally once all three are up. run moves screen by screen: it waits for an update dialog
 * (answered with its cancel button), a newly started activity (shown and followed) or a visible
 * guide skip view (clicked). hostPart then follows the login screens by hand, passing each result
 * back to the screen that started it. The shown field keeps the last printed line, so unchanged
 * screens are not printed again.
 */
package com.drarezo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.branoro.cb.ModuleAidlManger;
import com.branoro.cb.ModuleAidlService;
import com.branoro.connect.BuildConfig;
import com.branoro.connect.R;
import com.branoro.module.CommonModule;
import com.branoro.module.PushModule;
import com.branoro.view.LivePlayerView;
import com.branoro.view.WebRTCView;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.PhoneLoginActivity;
import com.drarezo.start.activity.SplashActivity;
import standin.SignallingServer;

import io.dcloud.feature.sdk.DCUniMPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Objects;

import standin.SignInServer;
import standin.MamServer;

/**
 * The README's start command (mvn -B test -Dtest=StartRun with the server settings): starts the
 * stand-in servers, starts the app twice from its launcher and prints each screen's activity and
 * visible texts until the mini-program runs, then does the mini-program host's part: the sign-in
 * through CommonModule.loginModule, PushModule's token and unbind, and the two players.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToast.class)
public class StartRun {
    /**
     * Upper bound for every wait here; run gives up with an IllegalStateException when a screen
     * offers no way on within it.
     */
    private static final long TIMEOUT_MS = 60_000;
    /**
     * Last line printed; it starts empty and every printed line begins with "[", so the first
     * screen is always printed.
     */
    private String shown = "";

    @Test
    public void start() throws Exception {
        // Each port is taken from the URL the build points the app at, so the app's own requests
        // reach these servers; startServer retries on BindException for up to two minutes.
        MamServer mam = Screens.startServer(() -> new MamServer(new File("stubs/mam-data"), URI.create(BuildConfig.MAM_URL).getPort()));
        SignInServer signIn = Screens.startServer(() -> SignInServer.start(BuildConfig.LOGIN_API_URL));
        SignallingServer signalling = Screens.startServer(() -> SignallingServer.start(URI.create(BuildConfig.WEBRTC_URL).getPort()));
        try {
            // Binds the download service before any screen exists, so a download the splash starts
            // runs in this process.
            Screens.bindDownloadService();
            System.out.println("== first start");
            run(Robolectric.buildActivity(SplashActivity.class).setup().get());
            System.out.println("== second start");
            // Only the second start's mini-program host is kept; the first run's host is left as
            // it is.
            DCUniMPActivity host = run(Robolectric.buildActivity(SplashActivity.class).setup().get());
            System.out.println("== the mini-program host's part");
            hostPart(host, signIn);
        } finally {
            // Runs even when a run throws, so the fixed ports are freed for the next run.
            mam.stop();
            signIn.stop();
            signalling.stop();
        }
    }

    /** Follows the screens from the launcher until the mini-program runs, as a user goes on. */
    private DCUniMPActivity run(Activity screen) throws Exception {
        while (true) {
            print(screen);
            // The loop's only normal exit: the mini-program host screen.
            if (screen instanceof DCUniMPActivity) return (DCUniMPActivity) screen;
            // Copied into a final local, and the results kept in one-element arrays, because the
            // lambda below can neither read screen nor assign locals.
            Activity current = screen;
            Intent[] next = {null};
            Dialog[] dialog = {null};
            // The || chain short-circuits: getNextStartedActivity removes the intent it returns,
            // so it is read only when no update dialog shows, and the skip view is checked only
            // when neither is present; otherwise a started activity could be lost.
            if (!Screens.waitFor(() -> {
                print(current);
                dialog[0] = updateDialog();
                return dialog[0] != null || (next[0] = shadowOf(current.getApplication()).getNextStartedActivity()) != null
                        || skip(current) != null;
            }, TIMEOUT_MS)) throw new IllegalStateException("no way on from " + current);
            // Answering the dialog keeps screen unchanged, so the next pass waits on the same
            // screen again.
            if (dialog[0] != null) {
                System.out.println("  update dialog: " + Screens.texts(dialog[0].getWindow().getDecorView()));
                System.out.println("  -> Later");
                dialog[0].findViewById(R.id.cancel_btn).performClick();
            } else if (next[0] != null) {
                // The earlier screen is not closed here; the new one becomes the one printed and
                // checked.
                screen = Screens.show(next[0]);
            } else {
                System.out.println("  -> Skip");
                skip(current).performClick();
            }
        }
    }

    /**
     * Null when the layout has no guide_skip view or it is not shown; isShown also requires every
     * ancestor to be visible.
     */
    private static View skip(Activity activity) {
        View skip = activity.findViewById(R.id.guide_skip);
        return skip != null && skip.isShown() ? skip : null;
    }

    /**
     * ShadowDialog keeps dialogs that were already dismissed, so isShowing filters them; the
     * update dialog is told apart by having a cancel_btn.
     */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.cancel_btn) != null) return dialog;
        }
        return null;
    }

    private void print(Activity activity) {
        String line = "[" + activity.getClass().getSimpleName() + "] " + Screens.texts(activity.getWindow().getDecorView());
        if (!line.equals(shown)) System.out.println(shown = line);
    }

    /**
     * Relies on the order below: the sign-in must finish before the push and player calls.
     */
    private void hostPart(DCUniMPActivity host, SignInServer signIn) throws Exception {
        // sign-in: the mini-program asks for a session key; the user signs in with an e-mail code
        String[] sessionKey = {null};
        JSONObject options = new JSONObject();
        options.put("deviceId", "device-start-run");
        ((CommonModule) host.module("CommonModule")).loginModule(options, data -> sessionKey[0] = String.valueOf(data));
        // loginModule starts LoginActivity; nextStarted takes that intent off the queue so it can
        // be shown.
        Intent loginIntent = Screens.nextStarted(TIMEOUT_MS);
        LoginActivity login = Screens.show(loginIntent);
        print(login);
        System.out.println("  -> phone / e-mail");
        // Opens PhoneLoginActivity, taken from the queue in the same way.
        login.findViewById(R.id.login_phone).performClick();
        Intent phoneIntent = Screens.nextStarted(TIMEOUT_MS);
        PhoneLoginActivity phone = Screens.show(phoneIntent);
        print(phone);
        String address = "buyer@example.com";
        ((EditText) phone.findViewById(R.id.account_et)).setText(address);
        System.out.println("  -> " + address + ", send code");
        phone.findViewById(R.id.send_code_btn).performClick();
        // The sign-in server records the code it sent for the address; the wait ends when it has
        // one.
        Screens.waitFor(() -> signIn.codeSentTo(address) != null, TIMEOUT_MS);
        ((EditText) phone.findViewById(R.id.code_et)).setText(signIn.codeSentTo(address));
        System.out.println("  -> code " + signIn.codeSentTo(address) + ", sign in");
        phone.findViewById(R.id.login_btn).performClick();
        Screens.waitFor(phone::isFinishing, TIMEOUT_MS);
        // Robolectric hands no activity result back by itself: the phone screen's result goes to
        // the login screen, then the login screen's result goes to the host, which is what lets
        // loginModule call back.
        shadowOf(login).receiveResult(phoneIntent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        Screens.waitFor(login::isFinishing, TIMEOUT_MS);
        shadowOf(host).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The session key is set only by loginModule's callback.
        Screens.waitFor(() -> sessionKey[0] != null, TIMEOUT_MS);
        System.out.println("CommonModule.loginModule -> " + sessionKey[0]);

        // push: the token of this device's push channel, then unbinding the user. The main process's
        // callback service is bound as the device would bind it (Robolectric binds none by itself).
        Application app = host.getApplication();
        // The service's binder is registered before ModuleAidlManger.init, so init's bind finds
        // it; the wait then holds until the callback interface is connected.
        Intent bind = new Intent(app, ModuleAidlService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ModuleAidlService.class),
                Robolectric.buildService(ModuleAidlService.class, bind).create().get().onBind(bind));
        ModuleAidlManger.init(app);
        Screens.waitFor(() -> ModuleAidlManger.getInterface().getICallback() != null, TIMEOUT_MS);
        PushModule push = (PushModule) host.module("PushModule");
        // Both push callbacks only print what they receive.
        push.getPushToken(new JSONObject(), data -> System.out.println("PushModule.getPushToken -> " + data));
        push.unBindUser(new JSONObject(), data -> System.out.println("PushModule.unBindUser -> " + data));

        // the players
        LivePlayerView live = (LivePlayerView) host.component("LivePlayerView", "live");
        live.startPlay("http://127.0.0.1/live/auction.flv", 1);
        WebRTCView webRtc = (WebRTCView) host.component("WebRTCView", "webrtc");
        webRtc.startPlay("session-1", "start-run", "webrtc://127.0.0.1/live/auction");
        // The host view's private state field is read by reflection; the wait ends at "CONNECTED",
        // after 10 s, or at once if the field cannot be read.
        Object state = Objects.requireNonNull(webRtc.getHostView());
        java.lang.reflect.Field field = state.getClass().getDeclaredField("state");
        field.setAccessible(true);
        Screens.waitFor(() -> {
            try {
                return "CONNECTED".equals(String.valueOf(field.get(state)));
            } catch (IllegalAccessException e) {
                return true;
            }
        }, 10_000);
        print(host);
        // Prints the state whatever it reached, connected or not.
        System.out.println("WebRTCView.startPlay -> " + field.get(state));
    }
}
