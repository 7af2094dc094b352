/*
 * Checks what BaseActivity, BaseFragment and BaseApplication give a subclass: a generated toolbar
 * inside an app bar and coordinator layout around the content view, a swipe-back layout, tip and
 * loading dialogs, finishing on back, and background tracking. It also checks that Integer events
 * posted on the default EventBus reach a public onEvent method in both the activity and an
 * attached fragment. Finally it checks that app lifecycle callbacks keep dispatching when one
 * callback unregisters itself.
 */
package com.drarezo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarezo.lifecycle.AppLifecycleCallbacks;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseActivityTest.App.class)
public class BaseActivityTest {

    /**
     * The application under test; reporting does nothing and getBundle gives null, which the base
     * classes must tolerate.
     */
    public static class App extends BaseApplication {
        @Override
        public void reportException(Throwable throwable) {
        }

        @Override
        public Bundle getBundle() {
            return null;
        }
    }

    public static class Screen extends BaseActivity<App> {
        /**
         * The last Integer event received, or null if none arrived.
         */
        Integer event;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new TextView(this));
        }

        public void onEvent(Integer event) {
            this.event = event;
        }
    }

    public static class Part extends BaseFragment {
        Integer event;

        public void onEvent(Integer type) {
            event = type;
        }
    }

    @Test
    public void generatesToolbarShowsTipsFinishesOnBackAndTheAppGoesToBackground() {
        // setup drives create, start and resume, so the activity is in the foreground.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();

        ViewGroup content = screen.findViewById(android.R.id.content);
        // The generated layout is a CoordinatorLayout holding the AppBarLayout with its Toolbar
        // first and the subclass's content view second.
        CoordinatorLayout container = (CoordinatorLayout) content.getChildAt(0);
        AppBarLayout appBar = (AppBarLayout) container.getChildAt(0);
        assertTrue(appBar.getChildAt(0) instanceof Toolbar);
        assertTrue(container.getChildAt(1) instanceof TextView);
        assertNotNull(screen.findViewById(R.id.swipe_back_layout));
        assertFalse(screen.getAppContext().isAppBackground());

        screen.showTips(TipsDialogType.SUCCESS, "saved");
        assertTrue(screen.isShowing());
        // Idling the main looper for two seconds lets the success tip dismiss itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.isShowing());
        // A loading dialog, unlike the tip, stays until hideTipsDialog.
        screen.showLoading("wait", false);
        assertTrue(screen.isShowing());
        screen.hideTipsDialog();
        assertFalse(screen.isShowing());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Once the activity is paused and stopped, the application counts as backgrounded.
        controller.pause().stop();
        assertTrue(screen.getAppContext().isAppBackground());
    }

    @Test
    public void generatedToolbarTakesTheTitleAndStartsActionMode() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Reaches the Toolbar along the same path as above: content, then coordinator, then app
        // bar.
        Toolbar toolbar = (Toolbar) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);

        screen.setToolbarTitle("Orders");
        assertEquals("Orders", toolbar.getTitle());
        assertSame(toolbar, screen.getToolbar());
        // Starting an action mode from a layout id yields a non-null mode.
        assertNotNull(screen.startActionMode(R.layout.layout_default_toolbar));
    }

    @Test
    public void integerEventsReachScreenAndFragmentAndAWatcherMayLeaveDuringDispatch() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Part part = new Part();
        // commitNow attaches the fragment synchronously, so it is subscribed before the event is
        // posted.
        screen.getSupportFragmentManager().beginTransaction().add(part, "part").commitNow();
        // 7 is autoboxed to Integer, the type both onEvent methods take.
        EventBus.getDefault().post(7);
        assertEquals(Integer.valueOf(7), screen.event);
        assertEquals(Integer.valueOf(7), part.event);

        App app = screen.getAppContext();
        List<String> heard = new ArrayList<>();
        for (String name : new String[]{"leaver", "stayer"}) {
            // Two callbacks are registered in order; the first unregisters itself while being
            // called.
            app.registerMcAppCallbacks(new AppLifecycleCallbacks() {
                @Override
                public void onAppStartup() {
                    heard.add(name);
                    if (name.equals("leaver")) app.unregisterMcAppCallbacks(this);
                }

                @Override
                public void onAppForeground(long duration) {
                }

                @Override
                public void onAppBackground(long activeDuration) {
                }
            });
        }
        app.onAppStartup();
        // Both were called in registration order, so removal during dispatch neither skips the
        // next callback nor throws.
        assertEquals("[leaver, stayer]", heard.toString());
    }
}
