/*
 * Keeps one SwipeBackManager per activity in a static stack ordered by first onCreate, matching
 * activities by identity. onCreate must come first for each activity; every other public entry
 * point throws a RuntimeException when no manager is found. onDestroy removes the manager and
 * clears its activity reference.
 */
package com.drarezo.base.swipebackhelper;

import android.app.Activity;

import java.util.Stack;

public class SwipeBackHelper {
    /**
     * Lookups scan from the bottom, and the first manager whose activity matches is returned.
     */
    private static final Stack<SwipeBackManager> helpers = new Stack<>();

    private static SwipeBackManager findHelper(Activity activity) {
        for (SwipeBackManager manager : helpers) {
            if (manager.mActivity == activity) {
                return manager;
            }
        }
        return null;
    }

    public static SwipeBackManager getHelper(Activity activity) {
        SwipeBackManager helper = findHelper(activity);
        if (helper == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        return helper;
    }

    /**
     * A repeated call reuses the existing manager and runs its onCreate again, which builds a new
     * layout.
     */
    public static void onCreate(Activity activity) {
        SwipeBackManager helper = findHelper(activity);
        if (helper == null) {
            helper = new SwipeBackManager(activity);
            helpers.push(helper);
        }

        helper.onCreate();
    }

    public static void refresh(Activity activity) {
        SwipeBackManager helper = findHelper(activity);
        if (helper == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        helper.refreshAttachment();
    }

    public static void onResume(Activity activity) {
        SwipeBackManager helper = findHelper(activity);
        if (helper == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        helper.onResume();
    }

    public static void onDestroy(Activity activity) {
        SwipeBackManager helper = findHelper(activity);
        if (helper == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        helpers.remove(helper);
        helper.mActivity = null;
    }

    public static void scrollToFinishActivity(Activity activity) {
        SwipeBackManager swipeBackHelper = findHelper(activity);
        if (swipeBackHelper == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        swipeBackHelper.scrollToFinishActivity();
    }

    /**
     * Returns the manager pushed just before this one: with [m1,m2,m3], m3 gives m2, while m1 or
     * an unknown manager (index -1) gives null.
     */
    static SwipeBackManager findPreviousHelper(SwipeBackManager manager) {
        int position = helpers.indexOf(manager);
        if (position > 0) {
            return helpers.get(position - 1);
        }
        return null;
    }
}
