/*
 * Checks PushModule as the mini-program host sees it: each test gets the module's class from the
 * Weex engine registry and instantiates it after the application has started. The nested Phone
 * applications set the device maker and let Robolectric bind real services while
 * ConnectApplication starts, so push registration and the callback service happen as on such a
 * phone. The tests cover the token and model reported for each ROM, unBindUser with and without a
 * bound callback, and how the AIDL callback passes a register-result event through the binder to
 * EventBus only when the event comes from another process.
 */
package com.branoro.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.branoro.ConnectApplication;
import com.branoro.cb.ICallback;
import com.branoro.cb.ModuleAidlManger;
import com.branoro.cb.event.PushRegisterResultEvent;
import com.branoro.cb.impl.ICallbackImpl;
import com.drarezo.push.bean.HuaweiBean;
import com.drarezo.push.bean.MiBean;
import com.drarezo.push.bean.PushBean;
import com.taobao.weex.WXSDKEngine;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Runs under the manifest's application, or under it started on a given maker's phone. */
@RunWith(RobolectricTestRunner.class)
public class PushModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every value handed to a module callback, in call order, so index 0 is the first call's
     * result and index 1 the second's.
     */
    private final List<Object> results = new ArrayList<>();
    private PushModule module;

    /** ConnectApplication started on a phone of the maker, its callback service really bound. */
    public abstract static class Phone extends ConnectApplication {
        abstract String maker();

        @Override
        public void onCreate() {
            // The maker must be set before super.onCreate so that everything the application does
            // at startup sees this device.
            ShadowBuild.setManufacturer(maker());
            // Lets bindService reach the real service during startup; the finally block clears the
            // property even when onCreate throws, so later tests do not bind real services.
            System.setProperty("robolectric.bindRealServices", "true");
            try {
                super.onCreate();
            } finally {
                System.clearProperty("robolectric.bindRealServices");
            }
        }
    }

    public static class XiaomiPhone extends Phone {
        @Override
        String maker() {
            return "Xiaomi";
        }
    }

    public static class HuaweiPhone extends Phone {
        @Override
        String maker() {
            return "HUAWEI";
        }
    }

    @Before
    public void hostCreatesTheRegisteredModule() throws Exception {
        // Runs whatever application startup posted to the main thread before the module class is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Creates a fresh module through the class registered under "PushModule", as the host
        // would; the cast fails if that name is bound to another class.
        module = (PushModule) WXSDKEngine.getModuleClass("PushModule").newInstance();
    }

    @Test
    @Config(application = XiaomiPhone.class)
    public void onMiuiTheTokenIsTheRegIdAndUnBindUserUnsetsTheMiAccounts() throws Exception {
        module.getPushToken(new JSONObject(), results::add);
        // The reg id is read after getPushToken has answered, and the same value must appear as
        // the reported token and as the only user account.
        String regId = MiBean.getInstance().getRegId();
        assertNotNull(regId);
        assertEquals("MIUI", ((JSONObject) results.get(0)).get("model"));
        assertEquals(regId, ((JSONObject) results.get(0)).get("token"));
        assertEquals(Collections.singletonList(regId), MiPushClient.getAllUserAccount(app));

        // The Phone application has bound the callback, so unBindUser must both report "success"
        // and unset every account.
        module.unBindUser(new JSONObject(), results::add);
        assertEquals("success", results.get(1));
        assertTrue(MiPushClient.getAllUserAccount(app).isEmpty());
    }

    @Test
    @Config(application = HuaweiPhone.class)
    public void onEmuiTheTokenIsHuaweisAndOtherRomsHaveNoChannel() throws Exception {
        // The token arrives asynchronously: poll up to 100 times at 100 ms, about 10 seconds, and
        // go on; the assertNotNull below fails if it never came.
        for (int wait = 0; HuaweiBean.getInstance().getToken() == null && wait < 100; wait++) {
            Thread.sleep(100);
        }
        module.getPushToken(new JSONObject(), results::add);
        assertEquals("EMUI", ((JSONObject) results.get(0)).get("model"));
        assertEquals(HuaweiBean.getInstance().getToken(), ((JSONObject) results.get(0)).get("token"));
        assertNotNull(HuaweiBean.getInstance().getToken());

        // Changing the maker after startup makes PushBean.builder give null, and getPushToken then
        // reports model "OTHER" with an empty token.
        ShadowBuild.setManufacturer("Google");
        assertNull(PushBean.builder(app));
        module.getPushToken(new JSONObject(), results::add);
        assertEquals("OTHER", ((JSONObject) results.get(1)).get("model"));
        assertEquals("", ((JSONObject) results.get(1)).get("token"));
    }

    @Test
    public void withNoCallbackBoundUnBindUserReportsSuccessAndUnsetsNothing() throws Exception {
        // This test runs under the manifest's application, with no callback service bound; the
        // account is set directly so there is something unBindUser could remove.
        ShadowBuild.setManufacturer("Xiaomi");
        MiPushClient.setUserAccount(app, "account-1", null);
        assertNull(ModuleAidlManger.getInterface().getICallback());

        module.unBindUser(new JSONObject(), results::add);
        assertEquals("success", results.get(0));
        // The account survives: without a callback, unBindUser only reports success.
        assertEquals(Collections.singletonList("account-1"), MiPushClient.getAllUserAccount(app));
    }

    /**
     * Collects every PushRegisterResultEvent that EventBus posts while it is registered.
     */
    public static class Receiver {
        final List<PushRegisterResultEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(PushRegisterResultEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aRegisterResultFromAnotherProcessCrossesTheBinderAndOneFromThisProcessIsDropped() throws Exception {
        // The local callback sits behind a proxy: queryLocalInterface returns null, so asInterface
        // builds a Stub proxy, and every call is marshalled into a Parcel and replayed through
        // main.transact, as across processes.
        ICallbackImpl main = new ICallbackImpl();
        ICallback remote = ICallback.Stub.asInterface(new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return main.transact(code, data, reply, flags);
            }
        });
        // The three strings must be written in the order CREATOR reads them; setDataPosition(0)
        // rewinds the parcel so reading starts at the first string.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("com.solvivex.hollypm.auction:unimp0");
        parcel.writeString("success");
        parcel.writeString("token-1");
        parcel.setDataPosition(0);
        PushRegisterResultEvent fromOtherProcess = PushRegisterResultEvent.CREATOR.createFromParcel(parcel);
        Receiver receiver = new Receiver();
        // The receiver is registered before both calls and unregistered in finally, so it never
        // stays on the default bus for later tests.
        EventBus.getDefault().register(receiver);
        try {
            remote.pushRegisterResultEvent(fromOtherProcess);
            // An event built with the no-argument constructor counts as coming from this process.
            remote.pushRegisterResultEvent(new PushRegisterResultEvent());
        } finally {
            EventBus.getDefault().unregister(receiver);
        }
        // Only one event reached the bus: the first, with its result and token intact after
        // crossing the binder; the local one was dropped.
        assertEquals(1, receiver.events.size());
        assertEquals("success", receiver.events.get(0).getResult());
        assertEquals("token-1", receiver.events.get(0).getToken());
    }
}
