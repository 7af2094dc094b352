package com.drarezo.base;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status-bar colour and light (dark icons) mode.
 */
public class StatusBarUtil {

    /**
     * Whether the status bar can show dark icons, so that a white bar stays readable.
     */
    public static boolean supportsLightStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Colour for a screen whose toolbar BaseActivity generated.
     */
    public static void setColorForGeneratedToolbar(Activity activity, int color) {
        setColor(activity, color);
    }

    /**
     * Colour for a screen whose layout holds the toolbar.
     */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Dark status-bar icons; false where the system cannot do it.
     */
    public static boolean setLightStatusBar(Activity activity) {
        if (!supportsLightStatusBar()) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    /**
     * Back to light status-bar icons.
     */
    public static void clearLightStatusBar(Activity activity) {
        if (supportsLightStatusBar()) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
