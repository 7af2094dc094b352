/*
 * Robolectric tests of ModuleCoreImpl and ModuleBean against a MamServer. The server serves
 * stubs/mam-data on the port of BuildConfig.MAM_URL and is started once for the whole class. setUp
 * points MapSDK at that URL through MamSdk, clears the user, token and sticky events, registers
 * the test on EventBus and builds a fresh core for each test. The subscriber methods collect
 * progress and failure events into events from whichever thread posts them. await polls for
 * results while also running the main looper, so main-thread deliveries happen during the wait.
 */
package com.branoro.map.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.branoro.common.sdk.util.URL;
import com.branoro.connect.BuildConfig;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.drarezo.filedownloader.DownloadManager;
import com.drarezo.mam.MamSdk;
import com.drarezo.start.Screens;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.MamServer;

/** The module SDK against the stand-in MAM server (BuildConfig.MAM_URL points at it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleCoreImplTest {
    /**
     * Identifier of the module the server offers for download, shared by several tests.
     */
    private static final String AUCTION = "com.solvivex.hollypm.auction";
    private static MamServer server;
    private Application app;
    private ModuleCoreImpl core;
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void startServer() throws Exception {
        // The port comes from BuildConfig.MAM_URL, so the server listens where setUp sends MapSDK.
        server = Screens.startServer(() -> new MamServer(new File("stubs/mam-data"), URI.create(BuildConfig.MAM_URL).getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // mamApi is non-empty, so init passes BuildConfig.MAM_URL and defaultMamUrl is ignored;
        // isDebug changes nothing.
        MamSdk.builder().context(app).appKey("YOUR_MAM_APP_KEY").isDebug(true).autoUpdateAll(true)
                .defaultMamUrl("https://mam.example:3443/mam/v5/app/").mamApi(BuildConfig.MAM_URL).withCardInfo(false).init();
        // Each test starts signed out, so MamSdk.empId returns empty until pwdLogin succeeds.
        MapSDK.setCurrentUser(null);
        MapSDK.setAccessToken(null);
        URL.init(app, true);
        // Sticky LoginEvents left over from an earlier test would otherwise satisfy the login
        // awaits at once.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
        core = new ModuleCoreImpl(app);
        core.init();
    }

    @After
    public void tearDown() {
        // Without this, earlier test instances would keep receiving events and filling their own
        // lists.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onProgress(RefreshModuleProgressEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onFail(RefreshModuleFailEvent event) {
        events.add(event);
    }

    @Test
    public void widgetSyncStoresCategoriesAndModulesAndDeprecatesDroppedOnes() throws Exception {
        ModuleDao dao = ModuleDao.getInstance(app);
        // This module is not on the server's list: after sync it is marked deprecated, queryAll
        // leaves it out, and queryForIdentifier still finds it.
        dao.insertOrUpdate(new Gson().fromJson("{identifier: 'demo.dropped', name: 'Dropped'}", ModuleInfo.class));
        core.getWidgetsWithoutToken(null, false, "");
        await(() -> dao.queryForIdentifier("demo.dropped").isDeprecated() && dao.queryAll().size() == 2);
        List<String> listed = new ArrayList<>();
        for (ModuleInfo module : dao.queryAll()) listed.add(module.getIdentifier());
        // Sorting keeps the check independent of the order the table returns.
        Collections.sort(listed);
        assertEquals(java.util.Arrays.asList(AUCTION, "demo.notes"), listed);
        List<String> categories = new ArrayList<>();
        for (CategoryInfo category : core.category()) categories.add(category.getName());
        Collections.sort(categories);
        assertEquals(java.util.Arrays.asList("Auction", "Tools"), categories);
        // The module is listed but not installed here, so it is updatable; after the install in
        // the download test it is not.
        assertTrue(dao.queryForIdentifier(AUCTION).isUpdatable());
    }

    @Test
    public void moduleDownloadsAndInstallsThroughModuleBean() throws Exception {
        // The downloader is set up before the refresh, so the module can be fetched and installed.
        DownloadManager.init(app, true);
        Screens.bindDownloadService();
        AtomicBoolean after = new AtomicBoolean();
        ModuleBean.getInstance(app).getWidgetsWithoutToken(() -> after.set(true), true, AUCTION);
        ModuleDao dao = ModuleDao.getInstance(app);
        // The null check avoids failing before the sync has stored the row; state 3 is the last
        // state in the sequence checked below.
        await(() -> dao.queryForIdentifier(AUCTION) != null && dao.queryForIdentifier(AUCTION).getState() == 3);
        assertTrue(after.get());
        List<Integer> states = new ArrayList<>();
        // The list is copied first because other threads may still add to it; the cast fails if a
        // failure event arrived, which fails the test too.
        for (Object event : new ArrayList<>(events)) {
            int state = ((RefreshModuleProgressEvent) event).getState();
            // Repeated states collapse into one, so for example 6,6,NO_STATE,2,2,2,3 becomes
            // 6,NO_STATE,2,3.
            if (states.isEmpty() || states.get(states.size() - 1) != state) states.add(state);
        }
        assertEquals(java.util.Arrays.asList(6, RefreshModuleProgressEvent.NO_STATE, 2, 3), states);
        // After install the module folder holds the unpacked files and the .wgt, and the
        // downloaded zip for version 1.0.1 has been removed.
        assertTrue(new File(URL.getModulePath(AUCTION), "index.html").exists());
        assertTrue(new File(URL.getModulePath(AUCTION), AUCTION + ".wgt").exists());
        assertFalse(new File(URL.getModuleZipPath(AUCTION, "1.0.1")).exists());
        assertFalse(dao.queryForIdentifier(AUCTION).isUpdatable());
        assertTrue(ModuleBean.getInstance(app).isExits(dao.queryForIdentifier(AUCTION)));
        DownloadManager.getInstance().destroy();
    }

    @Test
    public void refreshWithoutTokenQueuesTheModulesForDownload() throws Exception {
        DownloadManager.init(app, true);
        core.getWidgetsWithoutToken();
        // The test waits only for the first progress event and a queued task, not for the download
        // to finish.
        await(() -> !events.isEmpty() && MapSDK.hasDownloadTask());
        assertEquals(AUCTION, ((RefreshModuleProgressEvent) events.get(0)).getModule().getIdentifier());
        // Stops the downloader so its queued work does not run into the next test.
        DownloadManager.getInstance().destroy();
    }

    @Test
    public void brokenZipLeavesStateDownloadedAndPostsFailure() throws Exception {
        // The version '1' must match the zip path written below, so install finds that file.
        ModuleInfo module = new Gson().fromJson("{identifier: 'demo.broken', name: 'Broken', version: '1', modType: 0}", ModuleInfo.class);
        ModuleDao.getInstance(app).insertOrUpdate(module);
        File zip = new File(URL.getModuleZipPath("demo.broken", "1"));
        zip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(zip)) {
            // These bytes are not a zip, so unpacking fails.
            out.write("not a zip".getBytes("UTF-8"));
        }
        core.install(module);
        // The checks run right after install with no await: the row stays in state 1, the last
        // event is the failure, the zip is kept and the module does not count as existing.
        assertEquals(1, ModuleDao.getInstance(app).queryForIdentifier("demo.broken").getState());
        assertTrue(events.get(events.size() - 1) instanceof RefreshModuleFailEvent);
        assertTrue(zip.exists());
        assertFalse(core.isExits(module));
    }

    @Test
    public void pwdLoginStoresTheUserAndPostsStickyLoginEvent() throws Exception {
        // A wrong password still posts a sticky LoginEvent, with status Fail.
        core.pwdLogin("demo", "wrong");
        await(() -> EventBus.getDefault().getStickyEvent(LoginEvent.class) != null);
        assertEquals(MdEvent.Status.Fail, EventBus.getDefault().getStickyEvent(LoginEvent.class).getStatus());
        // Cleared so the next await waits for the second login's event instead of finding this
        // one.
        EventBus.getDefault().removeAllStickyEvents();

        core.pwdLogin("demo", "demo-pass");
        await(() -> EventBus.getDefault().getStickyEvent(LoginEvent.class) != null);
        assertEquals(MdEvent.Status.Success, EventBus.getDefault().getStickyEvent(LoginEvent.class).getStatus());
        assertEquals("demo", MamSdk.empId());
        // On success the user is also written to the database opened for employee "demo".
        MapUserInfo stored = MamOpenHelper.getByEmpId(app, "demo").<com.j256.ormlite.dao.Dao<MapUserInfo, String>, MapUserInfo>getDao(MapUserInfo.class).queryForId("demo");
        assertEquals("demo", stored.getUsername());
    }

    @Test
    public void favoritesAreAddedAndRemovedOnTheServerAndLocally() throws Exception {
        // The test signs in and waits for the login event before touching favorites.
        core.pwdLogin("demo", "demo-pass");
        await(() -> EventBus.getDefault().getStickyEvent(LoginEvent.class) != null);
        // Display type goes from 1 to 2 on adding and back to 1 on removing, checked both in the
        // table and on the server.
        ModuleInfo notes = MapSDK.provideMapRestClient(app).getWidgetDetail("demo.notes").blockingFirst().getData();
        assertEquals(1, notes.getDisplayType());
        ModuleDao dao = ModuleDao.getInstance(app);

        core.addFavorite(notes);
        // The test waits on the local row and then checks the server with a blocking call.
        await(() -> dao.queryForIdentifier("demo.notes") != null && dao.queryForIdentifier("demo.notes").getDisplayType() == 2);
        assertEquals(2, MapSDK.provideMapRestClient(app).getWidgetDetail("demo.notes").blockingFirst().getData().getDisplayType());

        core.removeFavorite(notes);
        await(() -> dao.queryForIdentifier("demo.notes").getDisplayType() == 1);
        assertEquals(1, MapSDK.provideMapRestClient(app).getWidgetDetail("demo.notes").blockingFirst().getData().getDisplayType());
    }

    @Test
    public void failedSyncStillCallsDoAfter() throws Exception {
        AtomicBoolean after = new AtomicBoolean();
        // This sync fails in the signed-out state from setUp; the doAfter callback must still run,
        // and the table stays empty.
        core.getWidgets(() -> after.set(true), false, "");
        await(after::get);
        assertTrue(ModuleDao.getInstance(app).queryAll().isEmpty());
    }

    /** Runs the main looper until the condition holds, for up to 15 seconds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds; each round runs 20 ms of main-looper time and then sleeps 20
        // ms so background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Robolectric runs tasks queued on the main looper only when told to, so observeOn and
            // other main-thread callbacks would never arrive without this.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
