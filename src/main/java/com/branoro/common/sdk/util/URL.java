package com.branoro.common.sdk.util;

import android.content.Context;

import com.branoro.connect.BuildConfig;
import com.branoro.map.sdk.MapSDK;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Where the modules live on the device, and the app's version from the build.
 */
public class URL {
    public static String APP_VERSION = BuildConfig.VERSION_NAME;
    public static int APP_BUILD = BuildConfig.VERSION_CODE;
    /** Folder of the bundled mini-program package; ends with a separator. */
    public static String WWW_PATH;
    /** Folder the app update APK is downloaded to. */
    public static String CACHE_PATH;
    private static String rootPath;

    /**
     * Puts the folders under the app's internal files folder, or under its external one when
     * internal is false.
     */
    public static void init(Context context, boolean internal) {
        File root = internal ? context.getFilesDir() : context.getExternalFilesDir(null);
        rootPath = root.getAbsolutePath();
        WWW_PATH = rootPath + File.separator + "www" + File.separator;
        CACHE_PATH = context.getCacheDir().getAbsolutePath();
    }

    /** The folder a module is unpacked to; ends with a separator. */
    public static String getModulePath(String identifier) {
        return rootPath + File.separator + "modules" + File.separator + identifier + File.separator;
    }

    /** Where the zip of an H5 module's version is downloaded. */
    public static String getModuleZipPath(String identifier, String version) {
        return rootPath + File.separator + "zip" + File.separator + identifier + "_" + version + ".zip";
    }

    /** Where the package of a native module's version is downloaded. */
    public static String getModuleNativePath(String identifier, String version) {
        return rootPath + File.separator + "native" + File.separator + identifier + "_" + version + ".apk";
    }

    /**
     * The bundle as a full URL: a path the server gives is resolved against the MAM server's URL.
     */
    public static String getDownloadUrl(String bundle) throws MalformedURLException {
        return new java.net.URL(new java.net.URL(MapSDK.getMamUrl()), bundle).toString();
    }
}
