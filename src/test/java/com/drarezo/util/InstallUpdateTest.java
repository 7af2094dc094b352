/*
 * Checks, for both AppUpdateUtils.installUpdate and AppUtils.installUpdate, that the
 * install-permission fragment they add survives the activity being recreated. It also checks that
 * a grant delivered afterwards starts a view intent for an APK. A two-byte file serves as the
 * update, and each pass builds a fresh FragmentActivity and tears it down at the end.
 */
package com.drarezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallUpdateTest {

    /** The install-permission fragment is recreated with the screen and, granted, installs the same file. */
    @Test
    public void permissionGrantedAfterTheScreenIsRecreatedInstallsTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "update.apk");
        // Only the bytes 'P' and 'K' are written, because the test checks the resulting intent,
        // not the package contents.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        // util selects the class under test: 0 for AppUpdateUtils, 1 for AppUtils.
        for (int util = 0; util < 2; util++) {
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            if (util == 0) {
                AppUpdateUtils.installUpdate(controller.get(), apk.getPath(), "allow installs", "settings", "later");
            } else {
                AppUtils.installUpdate(controller.get(), apk.getPath(), "allow installs", "settings", "later");
            }
            // Commits the fragment now, so recreate() finds it in the saved state and restores it.
            controller.get().getSupportFragmentManager().executePendingTransactions();
            controller.recreate();
            Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag("InstallFragment");
            assertNotNull(fragment);
            while (shadowOf(app).getNextStartedActivity() != null) ; // the permission request itself
            // Delivers a grant for REQUEST_INSTALL_PACKAGES under request code 10001 straight to
            // the restored fragment.
            fragment.onRequestPermissionsResult(10001, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, new int[]{PackageManager.PERMISSION_GRANTED});
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            controller.pause().stop().destroy();
        }
    }
}
