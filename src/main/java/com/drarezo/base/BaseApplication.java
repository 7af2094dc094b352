/*
 * Application base that sets up logging, preferences, the config database, locale and the activity
 * stack at startup, keeps text from following the system font size, and relays app-level lifecycle
 * events to registered watchers. onCreate's steps run in order, with the config migration moved to
 * an IO thread after the database helper is ready. The three lifecycle callbacks each loop over
 * the watcher list and forward the event with its duration. Subclasses are abstract and inherit
 * ExceptionReporter's method to implement.
 */
package com.drarezo.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import com.branoro.bean.ConfigBean;
import com.branoro.database.McConfigDatabaseHelper;
import com.drarezo.ExceptionReporter;
import com.drarezo.lifecycle.AppLifecycleCallbacks;
import com.drarezo.lifecycle.AppLifecycleTracker;
import com.drarezo.lifecycle.BackgroundDetector;
import com.drarezo.log.MLog;
import com.drarezo.util.LocaleWrapper;
import com.drarezo.util.McPreferences;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseApplication
        extends MultiDexApplication
        implements ExceptionReporter, AppLifecycleCallbacks, BackgroundDetector {

    /**
     * Copy-on-write, so each dispatch loop walks a fixed snapshot even if watchers change during a
     * callback.
     */
    private final CopyOnWriteArrayList<AppLifecycleCallbacks> mcAppCallbacksList = new CopyOnWriteArrayList<AppLifecycleCallbacks>();

    @Override
    public void onCreate() {
        super.onCreate();

        MLog.init(this,true);

        McPreferences.Companion.init(this);

        // Must run before the migration below, which reads the config through ConfigBean.
        McConfigDatabaseHelper.init(this);
        // The legacy config rows move into McPreferences once, off the main thread.
        Schedulers.io().scheduleDirect(() -> ConfigBean.getInstance().migratedToMcPreferences());

        LocaleWrapper.onAttach(this);

        // Initialised before activities are created, since AppManagerReceiver calls ActivityStack
        // to finish a task's activities.
        ActivityStack.init(this);

        // The tracker receives every activity's lifecycle events for the rest of the process.
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
    }

    /**
     * 禁止系统字体大小影响应用字体大小
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        // Calling getResources here resets a non-default font scale before the configuration
        // change is passed on.
        if (config.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(config);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any font scale other than 1 replaces the whole configuration with defaults, so text
        // sizes ignore the system font setting; this check runs on every resource lookup.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // onTerminate is only called on emulators, so on devices this close does not run when the
        // process is killed.
        MLog.appenderClose();
    }

    /**
     * Final, like onAppBackground, so subclasses cannot stop the relay; onAppForeground can be
     * overridden and must call super to keep notifying watchers.
     */
    @Override public final void onAppStartup() {
        for (AppLifecycleCallbacks watcher : mcAppCallbacksList) {
            watcher.onAppStartup();
        }
    }

    @Override public void onAppForeground(long duration) {
        for (AppLifecycleCallbacks watcher : mcAppCallbacksList) {
            watcher.onAppForeground(duration);
        }
    }

    @Override public final void onAppBackground(long activeDuration) {
        for (AppLifecycleCallbacks watcher : mcAppCallbacksList) {
            watcher.onAppBackground(activeDuration);
        }
    }

    @Override public void registerMcAppCallbacks(@NonNull AppLifecycleCallbacks watcher) {
        // The dispatch loops above iterate a snapshot of the list, so watchers may register or
        // unregister during a callback.
        synchronized (mcAppCallbacksList) {
            mcAppCallbacksList.add(watcher);
        }
    }

    @Override public void unregisterMcAppCallbacks(@NonNull AppLifecycleCallbacks watcher) {
        synchronized (mcAppCallbacksList) {
            mcAppCallbacksList.remove(watcher);
        }
    }

    /**
     * Answers through the checker nested in BackgroundDetector, passing this application.
     */
    @Override public boolean isAppBackground() {
        return BackgroundDetector.BackgroundStateChecker.isInBackground(this);
    }
}
