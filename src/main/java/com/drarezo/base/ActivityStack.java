/*
 * Records each activity created after init in one static stack, oldest at the bottom, through
 * lifecycle callbacks that add an entry on creation and remove it on destruction. Queries read the
 * top entry or the entry below a given activity. The finish helpers either remove entries
 * themselves or call finish and leave removal to the destroy callback. Activities created before
 * init are never recorded.
 */
package com.drarezo.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Stack;

/**
 * Activity 管理类
 */
public class ActivityStack {
    /**
     * The last element is the most recently created live activity, which is not necessarily the
     * visible one.
     */
    private static Stack<Activity> activityStack = new Stack<>();

    private ActivityStack() {

    }

    public static void init(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    @NonNull
    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    @Nullable
    public static Activity getCurrentActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * Takes the second entry from the top; if that is the given activity, it uses the entry below
     * it, or the top when only two exist. With [A,B,C], C gives B and B gives A; with [A,B], A
     * gives B. With fewer than two entries, or on any exception, it returns null.
     */
    @Nullable
    public static Activity getPreviousActivity(Activity activity) {
        Activity previousActivity = null;
        try {
            if (activityStack.size() > 1) {
                previousActivity = activityStack.get(activityStack.size() - 2);
                if (activity.equals(previousActivity)) {
                    int index = activityStack.indexOf(activity);
                    if (index > 0)
                        previousActivity = activityStack.get(index - 1);
                    else if (activityStack.size() == 2)
                        previousActivity = activityStack.lastElement();
                }
            }
        } catch (Exception e) {
        }
        return previousActivity;
    }

    /**
     * 回退到指定的Activity
     */
    public static void goBackToActivity(@NonNull Class<?> clazz) {
        // Pops and finishes until an instance of exactly clazz is on top, and that instance stays;
        // with [A,B,C] and A's class, C and then B are finished. Without a match the stack is
        // emptied.
        while (!activityStack.isEmpty() && !activityStack.peek().getClass().equals(clazz)) {
            Activity act = activityStack.pop();
            if (act != null) {
                act.finish();
            }
        }
    }

    /**
     * 结束指定的Activity
     */
    public static void finishActivity(Activity activity) {
        // Removes the entry at once rather than waiting for onActivityDestroyed; activities that
        // are already finishing are skipped.
        if (activity != null && !activity.isFinishing()) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public static boolean hasActivity(Activity activity) {
        return activityStack.contains(activity);
    }

    /**
     * 结束第一个指定类的Activity
     */
    public static void finishActivitiesByClass(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                // Stops after the first match, right after finishActivity removed it, so the
                // iterator never steps over the changed stack.
                break;
            }
        }
    }

    /**
     * 结束所有Activity并结束进程
     */
    public static void exit() {
        try {
            for (Activity activity : activityStack) {
                activity.finish();
            }
            activityStack.clear();
            activityStack = null;
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束同一个任务栈的Activity
     */
    public static void finishActivitiesByTaskId(int activitiesTaskId) {
        for (Activity activity : activityStack) {
            if (activity.getTaskId() == activitiesTaskId) {
                // Entries stay in the stack until their onActivityDestroyed removes them.
                activity.finish();
            }
        }
    }

    private static class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        @CallSuper
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityStack.add(activity);
        }

        @Override
        @CallSuper
        public void onActivityStarted(Activity activity) {
        }

        @Override
        @CallSuper
        public void onActivityResumed(Activity activity) {
        }

        @Override
        @CallSuper
        public void onActivityPaused(Activity activity) {
        }

        @Override
        @CallSuper
        public void onActivityStopped(Activity activity) {
        }

        @Override
        @CallSuper
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        @CallSuper
        public void onActivityDestroyed(Activity activity) {
            activityStack.remove(activity);
        }
    }
}
