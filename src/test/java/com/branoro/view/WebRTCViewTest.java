/*
 * Checks WebRTCView's signalling and lifecycle: startPlay sends an offer to a signalling server
 * running in the test JVM, and the answer connects the player. An anonymous subclass records
 * "connected", "failed" and "disconnected" after each super call, so the tests can compare the
 * exact event order. The IO scheduler is swapped for a trampoline so signalling finishes before
 * each call returns.
 */
package com.branoro.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.branoro.connect.BuildConfig;
import com.drarezo.start.Screens;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import standin.SignallingServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebRTCViewTest {
    /**
     * One server for the whole class, started before the first test and stopped after the last.
     */
    private static SignallingServer server;
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startSignallingServer() throws Exception {
        // Listens on the port of the build's WebRTC URL, where the view sends its signalling
        // requests.
        server = Screens.startServer(() -> SignallingServer.start(URI.create(BuildConfig.WEBRTC_URL).getPort()));
    }

    @AfterClass
    public static void stopSignallingServer() {
        server.stop();
    }

    @Before
    public void signalInLine() {
        // IO work runs on the calling thread, so events are already recorded when startPlay or a
        // lifecycle call returns; reset in @After restores the default schedulers.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    /** The component as the mini-program host makes it, its host view rendered. */
    private WebRTCView renderedView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebRTCView view = new WebRTCView(new WXSDKInstance(activity), null, new BasicComponentData("rtc")) {
            @Override
            public void onEventConnected() {
                super.onEventConnected();
                events.add("connected");
            }

            @Override
            public void onEventConnectFailed(ConnectionState state) {
                super.onEventConnectFailed(state);
                events.add("failed");
            }

            @Override
            public void onEventDisconnect() {
                super.onEventDisconnect();
                events.add("disconnected");
            }
        };
        // Creates the host view so the component is rendered before playing.
        view.getHostView();
        return view;
    }

    @Test
    public void theOfferGoesToTheSignallingServerAndItsAnswerConnectsThePlayer() {
        WebRTCView view = renderedView();

        view.startPlay("session-1", "client-1", "webrtc://127.0.0.1/live/stream");
        assertEquals(Collections.singletonList("connected"), events);

        // Pause followed by resume keeps the connection; only stop disconnects.
        view.onActivityPause();
        view.onActivityResume();
        view.onActivityStop();
        assertEquals(Arrays.asList("connected", "disconnected"), events);
        view.onActivityResume(); // back from the background: a new offer connects again
        assertEquals(Arrays.asList("connected", "disconnected", "connected"), events);
        view.onActivityStop();
        // After destruction, resume does not connect again, so the list ends with a single further
        // "disconnected".
        view.onActivityDestroy();
        view.resume();
        assertEquals(Arrays.asList("connected", "disconnected", "connected", "disconnected"), events);
    }

    @Test
    public void aSignallingErrorLeavesNoRemoteSdp() {
        WebRTCView view = renderedView();

        // An empty stream URL makes signalling fail, and no callback fires at all, not even
        // "failed".
        view.startPlay("session-2", "client-1", "");
        assertEquals(Collections.emptyList(), events);
    }
}
