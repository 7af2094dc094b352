/*
 * Reads this app's package metadata and installs a downloaded APK. Below Android O, or when
 * unknown-source installs are already allowed, installUpdate calls startInstall directly.
 * Otherwise it adds a headless InstallFragment. That fragment requests REQUEST_INSTALL_PACKAGES,
 * offers the system settings page when the request is refused, and installs after returning if the
 * permission is now allowed. Refusing the dialog, cancelling it, or coming back from settings
 * without the permission posts an AppUpdateEvent on EventBus.
 */
package com.drarezo.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.pm.PackageInfoCompat;
import android.text.TextUtils;

import com.branoro.event.AppUpdateEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public final class AppUpdateUtils {

    public AppUpdateUtils() {
    }

    @Nullable
    public static String getVersionName(@NonNull Context ctx) {
        try {
            final String packageName = ctx.getPackageName();
            return ctx.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }

    @Nullable
    public static String getAppName(@NonNull Context ctx) {
        try {
            final String packageName = ctx.getPackageName();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            int labelRes = info.applicationInfo.labelRes;
            // The label is read through its string resource id, labelRes.
            return ctx.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }

    public static long getVersionCode(@NonNull Context ctx) {
        try {
            final String packageName = ctx.getPackageName();
            // PackageInfoCompat gives a long version code on every API level; 0 means the lookup
            // failed.
            return PackageInfoCompat.getLongVersionCode(ctx.getPackageManager().getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException ex) {
            return 0L;
        }
    }

    public static int getAppIcon(@NonNull Context ctx) {
        try {
            final String packageName = ctx.getPackageName();
            // Returns the icon's resource id, or 0 when the lookup fails.
            return ctx.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException ex) {
            return 0;
        }
    }

    public static void installUpdate(@NonNull FragmentActivity activity, @NonNull String filePath, @NonNull String message,
                                     @NonNull String positiveText, @NonNull String negativeText) {
        // An empty path returns at once, without starting an install or posting any event.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                // The values go into package-private fields rather than arguments;
                // onSaveInstanceState keeps them across recreation.
                InstallFragment fragment = new InstallFragment();
                fragment.filePath = filePath;
                fragment.message = message;
                fragment.positiveText = positiveText;
                fragment.negativeText = negativeText;
                // Added with a tag and no view, so the fragment exists only to receive the
                // permission and activity results.
                activity.getSupportFragmentManager().beginTransaction().add(fragment, InstallFragment.class.getSimpleName()).commit();
            } else {
                startInstall(activity, filePath);
            }
        } else {
            startInstall(activity, filePath);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static class InstallFragment extends Fragment {

        /**
         * Two request codes keep the permission reply apart from the return from the settings
         * screen.
         */
        private static final int REQUEST_INSTALL_PACKAGES = 10001;

        private static final int REQUEST_GET_UNKNOWN_APP_SOURCES = 10002;

        String filePath;
        String message;
        String positiveText;
        String negativeText;

        public InstallFragment() {
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (savedInstanceState != null) {
                // Recreated by the system: the fields come back from onSaveInstanceState.
                String[] fields = savedInstanceState.getStringArray("fields");
                filePath = fields[0];
                message = fields[1];
                positiveText = fields[2];
                negativeText = fields[3];
            }
            // The request is made on every onActivityCreated, including after a recreation.
            this.requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL_PACKAGES);
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putStringArray("fields", new String[]{filePath, message, positiveText, negativeText});
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (REQUEST_INSTALL_PACKAGES == requestCode) {
                // An empty grantResults, as when the request is interrupted, counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startInstall(getContext(), filePath);
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(positiveText, (dialogInterface, which) -> {
                        Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
                        // Opens the unknown-sources setting for this package only; the result
                        // comes back in onActivityResult.
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        startActivityForResult(settingsIntent, REQUEST_GET_UNKNOWN_APP_SOURCES);
                    }).setNegativeButton(negativeText, (dialogInterface, which) -> {
                        EventBus.getDefault().post(new AppUpdateEvent());
                    }).create();
                    // Dismissing with Back or by tapping outside also posts the event, so
                    // listeners hear of a refusal either way.
                    dialog.setOnCancelListener(dialogInterface -> EventBus.getDefault().post(new AppUpdateEvent()));
                    dialog.show();
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The install starts only when this is the settings return and the permission is now
            // allowed. Every other case, including other request codes, posts AppUpdateEvent.
            if (REQUEST_GET_UNKNOWN_APP_SOURCES == requestCode && getContext().getPackageManager().canRequestPackageInstalls()) {
                AppUpdateUtils.startInstall(getContext(), filePath);
            } else {
                EventBus.getDefault().post(new AppUpdateEvent());
            }
        }

    }

    private static void startInstall(@NonNull Context ctx, String filePath) {
        File toInstall = new File(filePath);
        // If the file is gone, this returns silently.
        if (!toInstall.exists()) {
            return;
        }
        // With no network, code "604" and the path are reported, but the install still goes ahead.
        if (!NetworkUtil.isNetworkAvailable(ctx)) {
            LogReporter.report("604", filePath);
        }
        // The APK is exposed through the FileProvider authority packageName + ".fileProvider",
        // which must match the provider declared for this app.
        Intent installIntent = FileIntentUtil.getInstallAppIntent(ctx, toInstall, ctx.getPackageName() + ".fileProvider");
        ctx.startActivity(installIntent);
    }
}
