/*
 * Manages one floating window that holds a 50dp icon for each marked task; clicking an icon brings
 * its task to the front. Marked tasks are stored as identifier and taskId rows through
 * FloatWindowProvider's content URI, so every check queries the provider again instead of using
 * in-memory state. mark builds the window on first use. remove drops an icon and hides the window
 * once no rows remain. clear and remove send "<package>.AppManager" broadcasts carrying the task
 * id and action 1. getCreateActivityClass picks the first candidate name from init that the
 * provider's activity rows do not list.
 */
package com.branoro.commonui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;

import com.drarezo.base.ActivityStack;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.widget.floatwindow.FloatWindow;
import com.branoro.commonui.widget.floatwindow.PermissionListener;
import com.branoro.commonui.widget.floatwindow.ViewStateListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浮动窗口使用
 */
public class FloatWindowHelper {
    //候选类名
    public static String[] CANDIDATES_MODULE_CLASS_NAMES;
    private static final String TAG = "FloatWindowHelper";

    /**
     * Only logs permission outcomes; no other behavior depends on it.
     */
    private static PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "onSuccess");
        }

        @Override
        public void onFail() {
            Log.d(TAG, "onFail");
        }
    };

    /**
     * Only logs each view-state callback.
     */
    private static ViewStateListener mViewStateListener = new ViewStateListener() {
        @Override
        public void onPositionUpdate(int x, int y) {
            Log.d(TAG, "onPositionUpdate: x=" + x + " y=" + y);
        }

        @Override
        public void onShow() {
            Log.d(TAG, "onShow");
        }

        @Override
        public void onHide() {
            Log.d(TAG, "onHide");
        }

        @Override
        public void onDismiss() {
            Log.d(TAG, "onDismiss");
        }

        @Override
        public void onMoveAnimStart() {
            Log.d(TAG, "onMoveAnimStart");
        }

        @Override
        public void onMoveAnimEnd() {
            Log.d(TAG, "onMoveAnimEnd");
        }

        @Override
        public void onBackToDesktop() {
            Log.d(TAG, "onBackToDesktop");
        }
    };

    /**
     * Must run before getCreateActivityClass. If it has not run, that method's loop fails on the
     * null array, the exception is caught, and null is returned.
     */
    public static void init(String[] candidatesModuleClassNames) {
        CANDIDATES_MODULE_CLASS_NAMES = candidatesModuleClassNames;
    }

    public static void back(Activity activity) {
        // true moves the whole task to the background even when this activity is not its root.
        activity.moveTaskToBack(true);
    }

    @SuppressLint("MissingPermission")
    public static void mark(Activity activity, View contentView, String identifier) {
        // The window is built only once, and every later mark adds icons to the same vertical
        // LinearLayout.
        if (FloatWindow.get() == null) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // 不能用activity，防止<泄漏窗口>
            FloatWindow
                    .with(activity.getApplicationContext())
                    .setView(linearLayout)
                    .setX(0, 0.8f) //设置控件初始位置
                    .setY(1, 0.3f)
                    .setMoveType(3, 0, 0)
                    .setMoveStyle(500, new BounceInterpolator())
                    .setViewStateListener(mViewStateListener)
                    .setPermissionListener(mPermissionListener)
                    .setDesktopShow(false) //桌面显示
                    .build();

        }
        final int taskId = activity.getTaskId();
        // An identifier that is already stored is ignored, so repeated calls never add a second
        // icon.
        if (!isMark(identifier)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(activity, 50), dp2px(activity, 50));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            contentView.setLayoutParams(params);
            // remove finds the icon through this tag with findViewWithTag, and the click listener
            // casts it back to int to bring the task forward.
            contentView.setTag(taskId); // 存储taskId

            contentView.setOnClickListener(view -> {
                ActivityManager activityManager = (ActivityManager) view.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.moveTaskToFront((int) view.getTag(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            });

            // Sharing the window's drag listener lets each icon drag the whole floating window.
            contentView.setOnTouchListener(FloatWindow.get().getDragTouchListener());

            ((LinearLayout) FloatWindow.get().getView()).addView(contentView);
            // After this insert, isMark(identifier) returns true, even from other processes that
            // query the same provider.
            addTask(identifier, activity.getTaskId());
            FloatWindow.get().show();
        }
    }

    /**
     * Inserts one row with taskId and identifier columns.
     */
    private static void addTask(String identifier, int taskId) {
        ContentValues values = new ContentValues();
        values.put("taskId", taskId);
        values.put("identifier", identifier);
        CommonApplication.getApp().getContentResolver().insert(FloatWindowProvider.getTASK_CONTENT_URI(), values);
    }

    private static void clearTasks() {
        CommonApplication.getApp().getContentResolver().delete(FloatWindowProvider.getTASK_CONTENT_URI(), "clear", null);
    }

    private static void removeTask(String identifier) {
        CommonApplication.getApp().getContentResolver().delete(FloatWindowProvider.getTASK_CONTENT_URI(), "identifier", new String[]{identifier});
    }

    private static void removeTask(int taskId) {
        CommonApplication.getApp().getContentResolver().delete(FloatWindowProvider.getTASK_CONTENT_URI(), "taskId", new String[]{taskId + ""});
    }

    /**
     * Returns a map from identifier to taskId. A null cursor gives an empty map, and if two rows
     * share an identifier, the later row wins.
     */
    private static Map getTasks() {
        Cursor cursor = CommonApplication.getApp().getContentResolver().query(FloatWindowProvider.getTASK_CONTENT_URI(), null, null, null, null);
        Map map = new HashMap(10);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                int taskId = cursor.getInt(cursor.getColumnIndex("taskId"));
                map.put(identifier, taskId);
            }
            cursor.close();
        }
        return map;
    }

    public static void clear(Context context) {
        // Task ids are read before the rows are deleted, so each stored task gets its broadcast
        // before clearTasks runs.
        Collection<Integer> values = getTasks().values();
        for (Integer taskId : values) {
            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".AppManager");
            intent.putExtra("taskId", taskId);
            intent.putExtra("action", 1);
            context.sendBroadcast(intent);
        }
        clearTasks();
    }

    public static void remove(Context context, int taskId) {
        // The row is deleted first, so when the last task is removed, the isEmpty check below
        // hides the window.
        removeTask(taskId);
        // 清理悬浮窗
        if (FloatWindow.get() != null) {
            ViewGroup viewGroup = (LinearLayout) FloatWindow.get().getView();
            // findViewWithTag compares with equals, so the boxed taskId matches the Integer tag
            // set in mark.
            View viewWithTag = FloatWindow.get().getView().findViewWithTag(taskId);
            if (viewWithTag != null) {
                viewGroup.removeView(viewWithTag);
            }
            if (getTasks().isEmpty()) {
                FloatWindow.get().hide();
            }
            // This broadcast is sent only while the floating window exists.
            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".AppManager");
            intent.putExtra("taskId", taskId);
            intent.putExtra("action", 1);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 跳转到指定任务
     */
    public static void toMark(Context targetContext, String identifier) {
        ActivityManager activityManager = (ActivityManager) targetContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The identifier must already be marked. Otherwise get returns null and unboxing it throws
        // NullPointerException; check isMark first.
        final int taskId = (int) getTasks().get(identifier);
        activityManager.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION);
    }

    public static boolean isMark(String identifier) {
        return getTasks().containsKey(identifier);
    }

    public static boolean isMark(int taskId) {
        Map tasks = getTasks();
        // The autoboxed taskId is compared by equals against the stored Integer values.
        return tasks.containsValue(taskId);
    }

    public static Class getCreateActivityClass() {
        try {
            List<String> savedActivityClasses = new ArrayList<>();
            // Reads column 0 of each activity row as a class name, using the current activity's
            // ContentResolver.
            Cursor cursor = ActivityStack.getCurrentActivity().getContentResolver().query(FloatWindowProvider.getACTIVITY_CONTENT_URI(), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    savedActivityClasses.add(cursor.getString(0));
                }
                cursor.close();
            }
            // Returns the first candidate that is not yet saved. For example, candidates [A, B, C]
            // with saved [A] gives B. If every candidate is saved, or any step throws, the method
            // returns null.
            for (String candidateClassName : CANDIDATES_MODULE_CLASS_NAMES) {
                if (!savedActivityClasses.contains(candidateClassName)) {
                    return Class.forName(candidateClassName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 50dp at a density of 2.75 is 137.5,
        // and 137.5 + 0.5 gives 138.
        return (int) (dp * scale + 0.5f);
    }
}
