/*
 * Tests the app's start-up paths under Robolectric against a local MAM server fed from
 * stubs/mam-data, with each test changing its JSON first. setUp resets process-wide singletons and
 * stores through reflection so every test starts as on a new install, with no module SDK instance,
 * no advert fetched, the guide unseen and no advert stored, and sets up FileDownloader with its
 * service bound. A test starts the server with startMam or startCurrentMam, shows SplashActivity
 * or MainActivity, and asserts through Screens.nextStarted which activity the app starts next.
 * Module and update progress are driven by posting the app's EventBus events directly, and
 * tearDown closes the shown screens before stopping the server.
 */
package com.drarezo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branoro.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.SplashAdBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.commonui.widget.RadialProgressWidget;
import com.branoro.connect.BuildConfig;
import com.branoro.connect.R;
import com.branoro.event.HBuilderInitEvent;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.module.CommonModule;
import com.branoro.rd.PageIndicatorView;
import com.drarezo.filedownloader.DownloadManager;
import com.drarezo.util.McPreferences;
import com.drarezo.start.activity.GuidePageActivity;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.start.fragment.SplashFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.sdk.DCUniMPActivity;
import io.dcloud.feature.sdk.DCUniMPSDK;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Consumer;

import standin.MamServer;

/** The start of the app as a user runs it, against the stand-in MAM server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Identifier of the first module in the data's first category, the one auction() edits; used
     * for database lookups and the module path.
     */
    private static final String AUCTION = "com.solvivex.hollypm.auction";
    private static final long TIMEOUT_MS = 30_000;
    private Application app;
    /**
     * Set only by startMam; tearDown stops it only when set, so tests that start no server are
     * fine.
     */
    private MamServer mam;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // one module SDK and one advert fetch per process: each test is a fresh install
        reset(ModuleBean.class, "instance", null);
        // Cleared so this test's launch fetches the advert again instead of taking an earlier
        // test's fetch as done.
        reset(SplashAdBean.class, "requested", false);
        Glide.tearDown(); // kept the caches of an earlier test's app
        // FileProvider keeps its path roots in a static cache; clearing it makes the roots come
        // from this test's app directories.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // and the file roots of one
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // FileDownloader set up for this test's app (as its startup does) before its service is made
        DownloadManager.init(app, true);
        DownloadManager.getInstance().clearQueues(); // an earlier test's unfinished download holds the queue
        // Needs DownloadManager.init first, so that FileDownloader is set up before the service it
        // binds to is created.
        Screens.bindDownloadService();
        // the stores outlive a test in this process: no guide seen, no advert stored
        ConfigBean.getInstance().config("sys_version_code", "");
        // clearAd is private and static, hence the reflective call with a null receiver.
        Method clearAd = SplashAdBean.class.getDeclaredMethod("clearAd");
        clearAd.setAccessible(true);
        clearAd.invoke(null);
    }

    @After
    public void tearDown() {
        // Screens are closed first, so none of them is still talking to the server as it stops.
        Screens.closeAll();
        if (mam != null) mam.stop();
    }

    /**
     * Sets a static field only, since the receiver is null; a wrong name fails the test with
     * NoSuchFieldException.
     */
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The stand-in MAM server on its data, as changed by the test. */
    private void startMam(Consumer<JsonObject> change) throws Exception {
        // A temporary copy keeps each test's edits out of stubs/mam-data: mam.json is parsed,
        // changed, written back, and the files directory is copied beside it.
        File data = Files.createTempDirectory("mam").toFile();
        File source = new File("stubs/mam-data");
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(new File(source, "mam.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(json);
        Files.write(new File(data, "mam.json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        new File(data, "files").mkdirs();
        // listFiles returns null when the files directory is missing, so the stubs must include
        // it.
        for (File file : new File(source, "files").listFiles()) Files.copy(file.toPath(), new File(data, "files/" + file.getName()).toPath());
        // The port comes from the build's MAM URL, so the app's requests reach this server.
        mam = Screens.startServer(() -> new MamServer(data, URI.create(BuildConfig.MAM_URL).getPort()));
    }

    /** The MAM server with nothing to update: this version is the latest and the module is build 22. */
    private void startCurrentMam(Consumer<JsonObject> change) throws Exception {
        // The test's change runs last, so it can override the version and build set here.
        startMam(data -> {
            latest(data, "1.0.2", false);
            auctionBuild(data, "22");
            change.accept(data);
        });
    }

    /** The same server, restarted on changed data; the next start fetches its advert again. */
    private void restartCurrentMam(Consumer<JsonObject> change) throws Exception {
        // Screens close before the server stops, and the requested flag is reset so the next
        // launch fetches the changed advert.
        Screens.closeAll();
        mam.stop();
        reset(SplashAdBean.class, "requested", false);
        startCurrentMam(change);
    }

    /** A first start that stores the advert for the next one. */
    private void storeAdvert() throws Exception {
        startCurrentMam(data -> { });
        launch();
        // Waiting for the type makes sure every advert field is in the store before the next
        // launch reads them.
        Screens.waitFor(() -> "1".equals(SplashAdBean.type()), TIMEOUT_MS); // the type is stored last
        // Takes the mini-program start off the queue, so the test's own next() sees only what its
        // launch starts.
        next(DCUniMPActivity.class);
    }

    private static void latest(JsonObject data, String version, boolean force) {
        data.getAsJsonObject("latestVersion").addProperty("version", version);
        data.getAsJsonObject("latestVersion").addProperty("forceUpdate", force);
    }

    private static void auctionBuild(JsonObject data, String buildNo) {
        auction(data).addProperty("buildNo", buildNo);
    }

    private static JsonObject auction(JsonObject data) {
        // The module edited is always modules[0] of categories[0].
        return data.getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("modules").get(0).getAsJsonObject();
    }

    /** The module screen, once it has stored the list; the module is listed without a bundle, so no download starts. */
    private Activity moduleScreenWithoutBundle() throws Exception {
        // With an empty bundle no download starts; the wait ends once the module row is in the
        // database, a query that throws counting as not yet.
        startMam(data -> auction(data).addProperty("bundle", ""));
        Activity main = Screens.show(Robolectric.buildActivity(MainActivity.class));
        assertTrue(Screens.waitFor(() -> {
            try {
                return ModuleDao.getInstance(app).queryForIdentifier(AUCTION) != null;
            } catch (Exception e) {
                return false;
            }
        }, TIMEOUT_MS));
        return main;
    }

    private Activity launch() {
        // Storing the current build marks the guide as seen; setUp's empty value makes a launch
        // open the guide instead.
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD); // the guide has been seen
        return Screens.show(Robolectric.buildActivity(SplashActivity.class));
    }

    private static Intent next(Class<? extends Activity> expected) {
        Intent intent = Screens.nextStarted(TIMEOUT_MS);
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        // Compares class names because the started intent names its component and carries no class
        // object.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Dialog shownDialog() {
        Dialog[] dialog = {null};
        // getLatestDialog can be null or an already closed dialog, hence the wait; on timeout the
        // last dialog seen, possibly null, is returned.
        Screens.waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing(), TIMEOUT_MS);
        return dialog[0];
    }

    @Test
    public void appStartInitialisesTheHostAndRegistersTheMiniProgramParts() {
        // These hold before any activity runs, so application start-up sets up the host SDK and
        // registers the module and components.
        assertTrue(DCUniMPSDK.getInstance().isInitialize());
        assertEquals(CommonModule.class, WXSDKEngine.getModuleClass("CommonModule"));
        assertNotNull(WXSDKEngine.getModuleClass("PushModule"));
        assertNotNull(WXSDKEngine.getComponentClass("LivePlayerView"));
        assertNotNull(WXSDKEngine.getComponentClass("WebRTCView"));
        Screens.show(Robolectric.buildActivity(Activity.class)); // the first screen runs the startup part
        // WWW_PATH is the files directory's www folder with a trailing separator.
        assertEquals(new File(app.getFilesDir(), "www").getAbsolutePath() + File.separator, URL.WWW_PATH);
    }

    @Test
    public void newBuildOpensTheGuideWhosePagesLeadToTheModuleScreen() throws Exception {
        // SplashActivity is built directly rather than through launch(), so the empty build value
        // from setUp leads to the guide.
        startMam(data -> latest(data, "1.0.2", false));
        Screens.show(Robolectric.buildActivity(SplashActivity.class));
        Intent guide = next(GuidePageActivity.class);
        assertEquals("splash", guide.getStringExtra(GuidePageActivity.FROM_EXTRA));
        Activity page = Screens.show(guide);
        ViewPager pager = page.findViewById(R.id.view_pager);
        // The first of the two pages shows only the skip view; the back text and the start button
        // stay hidden.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.guide_skip).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.back_tv).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.guide_button).getVisibility());
        // Moving to the last page selects it in the indicator and reveals the start button.
        pager.setCurrentItem(1);
        assertEquals(1, ((PageIndicatorView) page.findViewById(R.id.pageIndicatorView)).getSelection());
        assertEquals(View.VISIBLE, page.findViewById(R.id.guide_button).getVisibility());
        page.findViewById(R.id.guide_button).performClick();
        next(MainActivity.class);
        // Leaving the guide stores the current build, so the next splash shows SplashFragment
        // instead of the guide.
        assertEquals(String.valueOf(URL.APP_BUILD), ConfigBean.getInstance().get("sys_version_code"));

        Activity splash = Screens.show(Robolectric.buildActivity(SplashActivity.class));
        assertTrue(((android.support.v4.app.FragmentActivity) splash).getSupportFragmentManager().getFragments().get(0) instanceof SplashFragment);
    }

    @Test
    public void splashReleasesTheBundledWgtForBuild22AndStartsTheMiniProgram() throws Exception {
        // With build 22 on the server, the splash releases the .wgt bundled with the app rather
        // than opening the module screen.
        startCurrentMam(data -> { });
        launch();
        Intent started = next(DCUniMPActivity.class);
        assertEquals("__UNI__AUCTION", started.getStringExtra(DCUniMPActivity.EXTRA_APP_ID));
        assertTrue(new File(DCUniMPSDK.getInstance().getAppRunPath("__UNI__AUCTION"), "manifest.json").exists());
    }

    @Test
    public void failedWgtCopyOpensTheModuleScreen() throws Exception {
        startCurrentMam(data -> { });
        // URL.init sets WWW_PATH before any screen runs, so the directory made below sits where
        // the splash releases to; with it there, the splash opens MainActivity.
        URL.init(app, true);
        File blocked = new File(URL.WWW_PATH + app.getString(R.string.hbuilder_path), "in-the-way");
        assertTrue(blocked.mkdirs());
        launch();
        next(MainActivity.class);
    }

    @Test
    public void splashOpensTheModuleScreenForAnUpdatableModuleAndTheMiniProgramOtherwise() throws Exception {
        // Without the build-22 change, the module can be updated and the splash opens the module
        // screen.
        startMam(data -> latest(data, "1.0.2", false));
        launch();
        next(MainActivity.class);
        Screens.closeAll();

        // Cleared so the second launch builds a new module SDK instance that reads the row written
        // below.
        reset(ModuleBean.class, "instance", null);
        ModuleInfo installed = new Gson().fromJson("{identifier: '" + AUCTION + "', name: 'Auction', version: '1.0.1', buildNo: '23', oldBuildNo: '23', state: 3}", ModuleInfo.class);
        ModuleDao.getInstance(app).getDao().createOrUpdate(installed); // as installed, over the synced row
        // A released mini-program plus the installed row lets the second launch start it directly.
        releaseBundled();
        launch();
        next(DCUniMPActivity.class);
    }

    /**
     * Copies the bundled asset into the cache directory and releases it through the SDK; the
     * callback's code must be 1.
     */
    private void releaseBundled() throws Exception {
        File wgt = new File(app.getCacheDir(), "bundled.wgt");
        Files.copy(app.getAssets().open("__UNI__AUCTION.wgt"), wgt.toPath());
        int[] code = {0};
        DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath("__UNI__AUCTION", wgt.getPath(), (c, o) -> code[0] = c);
        assertEquals(1, code[0]);
    }

    @Test
    public void storedAdvertShowsWithItsSkipCountdownOnTheNextStartAndAnExpiredOneDoesNot() throws Exception {
        storeAdvert();
        Activity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_layout).getVisibility());
        View skip = splash.findViewById(R.id.skip_tips);
        // The countdown text shows 3 seconds once the stored advert is displayed.
        assertTrue(Screens.waitFor(() -> "Skip 3".equals(((TextView) skip).getText().toString()), TIMEOUT_MS));
        skip.performClick();
        next(DCUniMPActivity.class);

        restartCurrentMam(data -> {
            // An endTime of 1000 makes this launch fetch and store an advert the wait below
            // accepts as duration 3 with inExpriedTime false; only the launch after it shows no
            // advert.
            data.getAsJsonArray("adverts").get(0).getAsJsonObject().addProperty("endTime", 1000);
        });
        launch();
        Screens.waitFor(() -> SplashAdBean.duration() == 3 && !SplashAdBean.inExpriedTime(), TIMEOUT_MS);
        next(DCUniMPActivity.class);
        splash = launch();
        assertEquals(View.GONE, splash.findViewById(R.id.ad_layout).getVisibility());
        next(DCUniMPActivity.class);
    }

    @Test
    public void anAdvertWithoutMediaDropsTheStoredOnesMedia() throws Exception {
        storeAdvert();

        restartCurrentMam(data -> {
            JsonObject advert = data.getAsJsonArray("adverts").get(0).getAsJsonObject();
            advert.addProperty("title", "Text only");
            // An empty medias array replaces the stored title and leaves url and link null.
            advert.add("medias", new JsonArray());
        });
        launch();
        assertTrue(Screens.waitFor(() -> "Text only".equals(SplashAdBean.title()), TIMEOUT_MS));
        assertNull(SplashAdBean.url());
        assertNull(SplashAdBean.link());
    }

    @Test
    public void failedUpdateCheckGoesOn() throws Exception {
        startMam(data -> {
            // With no latestVersion the update check fails and the launch still goes on to the
            // mini-program.
            data.remove("latestVersion");
            auctionBuild(data, "22");
        });
        launch();
        next(DCUniMPActivity.class);
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndDecliningGoesOn() throws Exception {
        startMam(data -> {
            // Version 1.0.3 is above the 1.0.2 that startCurrentMam marks as this version, so the
            // update dialog shows; not forced, it offers cancel and close.
            latest(data, "1.0.3", false);
            auctionBuild(data, "22");
        });
        launch();
        Dialog dialog = shownDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals("Update", text(root, R.id.title));
        assertEquals("New version 1.0.3\nBug fixes.", text(root, R.id.content));
        assertEquals(View.VISIBLE, root.findViewById(R.id.cancel_btn).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.close_btn).getVisibility());
        root.findViewById(R.id.cancel_btn).performClick();
        next(DCUniMPActivity.class);
    }

    @Test
    public void acceptedForcedUpdateShowsTheDownloadProgressAndHandsTheApkToTheInstaller() throws Exception {
        startMam(data -> latest(data, "1.0.3", true));
        Activity splash = launch();
        // Lets the install intent be started after the download.
        shadowOf(splash.getPackageManager()).setCanRequestPackageInstalls(true);
        View root = shownDialog().getWindow().getDecorView();
        // A forced update hides both ways of declining.
        assertEquals(View.GONE, root.findViewById(R.id.cancel_btn).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.close_btn).getVisibility());
        root.findViewById(R.id.ok_btn).performClick();
        // After OK the latest dialog is the progress dialog holding the radial view.
        Dialog progress = ShadowDialog.getLatestDialog();
        RadialProgressWidget radial = progress.findViewById(R.id.radial_view);
        // the download's listener reports as FileDownloader calls it back
        EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(40, null, ""));
        assertEquals(40, radial.getCurrentValue());
        // The event carries this path, so the install intent must point at this file.
        File apk = new File(URL.CACHE_PATH, "downloaded-1.0.3.apk"); // not the file the real download is writing
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        // Integer.MAX_VALUE with a file path ends the download as the app handles it: the progress
        // dialog closes and an ACTION_VIEW intent for that file starts.
        EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(Integer.MAX_VALUE, apk.getPath(), ""));
        assertFalse(progress.isShowing());
        Intent install = Screens.nextStarted(TIMEOUT_MS);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("1.0.3.apk"));
    }

    @Test
    public void moduleScreenShowsTheInstallProgressThenReleasesAndStartsTheMiniProgram() throws Exception {
        Activity main = moduleScreenWithoutBundle(); // the SDK's progress is posted below as it posts it
        ModuleInfo module = ModuleDao.getInstance(app).queryForIdentifier(AUCTION);
        View root = main.getWindow().getDecorView();
        // Each posted status sets the panel text as asserted: 6 shows Waiting…, a percentage shows
        // Loading, 2 shows Installing…, and 3 starts the mini-program.
        EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module));
        assertEquals(View.GONE, root.findViewById(R.id.main_bg).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.update_module_panel).getVisibility());
        assertEquals("Waiting…", text(root, R.id.process_tv));
        EventBus.getDefault().post(new RefreshModuleProgressEvent(module, 40));
        assertEquals("Loading 40%", text(root, R.id.process_tv));
        EventBus.getDefault().post(new RefreshModuleProgressEvent(2, module));
        assertEquals("Installing…", text(root, R.id.process_tv));
        // The module's zip is unpacked before status 3, so the release uses the module's own
        // files.
        ZipUtils.unZipFile(new File("stubs/mam-data/files/" + AUCTION + ".zip").getAbsolutePath(), URL.getModulePath(AUCTION));
        EventBus.getDefault().post(new RefreshModuleProgressEvent(3, module));
        next(DCUniMPActivity.class);
        assertTrue(main.isFinishing());
        String manifest = new String(Files.readAllBytes(new File(DCUniMPSDK.getInstance().getAppRunPath("__UNI__AUCTION"), "manifest.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(manifest, manifest.contains("1.0.1")); // the module's own .wgt, not the bundled one
    }

    @Test
    public void moduleScreenWaitsForTheHostSdkThenStartsTheMiniProgram() throws Exception {
        releaseBundled();
        Field context = DCUniMPSDK.class.getDeclaredField("context");
        context.setAccessible(true);
        // A null context makes the SDK read as not yet initialized, so the module screen must
        // wait; it does not finish within 3 s.
        context.set(DCUniMPSDK.getInstance(), null); // the SDK has not finished initializing
        Activity main = Screens.show(Robolectric.buildActivity(MainActivity.class)); // no MAM server: the check fails
        assertFalse(Screens.waitFor(main::isFinishing, 3000));
        // The init event posted on completion is what lets the waiting screen go on.
        DCUniMPSDK.getInstance().initialize(app, null, done -> EventBus.getDefault().post(new HBuilderInitEvent(done)));
        next(DCUniMPActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedModuleRefreshReleasesTheDownloadedModuleAndStartsIt() throws Exception {
        Activity main = moduleScreenWithoutBundle();
        // With the module unpacked, a refresh failure releases and starts it.
        ZipUtils.unZipFile(new File("stubs/mam-data/files/" + AUCTION + ".zip").getAbsolutePath(), URL.getModulePath(AUCTION));
        EventBus.getDefault().post(new RefreshModuleFailEvent(null));
        next(DCUniMPActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedModuleInstallStartsTheInstalledMiniProgram() throws Exception {
        startMam(data -> {
        });
        // Only the bundled release is present, and a failure event starts that installed
        // mini-program.
        releaseBundled();
        Activity main = Screens.show(Robolectric.buildActivity(MainActivity.class));
        EventBus.getDefault().post(new RefreshModuleFailEvent(null));
        next(DCUniMPActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void guidePageShownAgainAndLeftAgainLeavesThePager() throws Exception {
        Activity page = Screens.show(GuidePageActivity.intent(app).from("splash").get());
        PagerAdapter adapter = ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter();
        FrameLayout pager = new FrameLayout(page); // stands in for the pager, which holds all two pages at once
        // Two visits to the same page must each remove what they added.
        for (int visit = 0; visit < 2; visit++) {
            Object shown = adapter.instantiateItem(pager, 0);
            adapter.destroyItem(pager, 0, shown);
        }
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void storedWebAdvertShowsAndSkippingItGoesOnOnceAndItIsDestroyedWithTheScreen() throws Exception {
        storeAdvert();
        // Switching the stored type to 2 shows the advert as a web page; the WebView, the ad
        // layout's first child, loads the stored url.
        McPreferences.Companion.getDefault().putString("current_type", "2"); // a web page advert
        Activity splash = launch();
        ViewGroup ad = splash.findViewById(R.id.ad_layout);
        WebView web = (WebView) ad.getChildAt(0);
        assertEquals(SplashAdBean.url(), shadowOf(web).getLastLoadedUrl());
        View skip = splash.findViewById(R.id.skip_tips);
        assertTrue(Screens.waitFor(() -> "Skip 3".equals(((TextView) skip).getText().toString()), TIMEOUT_MS));
        skip.performClick();
        next(DCUniMPActivity.class);
        // Skipping has already started the mini-program; the countdown ending must not start it
        // again.
        assertNull(Screens.nextStarted(5_000)); // the countdown's end starts nothing more
        Screens.closeAll();
        // Destroying the screen must destroy the advert's WebView.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
