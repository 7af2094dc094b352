/*
 * Looks up and stops processes through ActivityManager. It finds the foreground process, lists the
 * packages hosted by running processes, kills background processes for every package or for one,
 * and names the calling process. Each method fetches the system service afresh and reads
 * getRunningAppProcesses; when the service is missing it returns null, false or an empty set, and
 * no state is kept between calls. Both kill methods query the process list again after killing so
 * they can report what is no longer running. getCurProcessName falls back to getProcessName, which
 * reads /proc/<pid>/cmdline.
 */
package com.drarezo.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Final, with a throwing private constructor, so the class is used only through its static
 * methods.
 */
public final class ProcessUtils {

    private ProcessUtils() {
        // Even a reflective call to the constructor fails with this exception.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 返回前台进程的名字
     * </p>
     * 这个方法可能不会很快更新，如果我们在这段时间使用这个方法前台的程序名字可能不准确。
     * Return the name of foreground process.
     *
     * @param context The context.
     * @return the name of foreground process.
     */
    public static String getForegroundProcessName(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return null;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null && processes.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                // The first process in list order with IMPORTANCE_FOREGROUND wins. If none
                // matches, control falls through to the usage statistics path.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return processInfo.processName;
                }
            }
        }
        // LOLLIPOP is API 21, so this branch runs only on API 22 and later. On API 21 and below, a
        // failed first loop ends at the final return null.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0以后需要用这个方法
            PackageManager pm = context.getPackageManager();
            // 通过使用权限查询来获取
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // Checks that some activity can handle the usage access settings screen. If none
            // exists, the permission cannot be granted, so the method gives up with null.
            List<ResolveInfo> settingsActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            Log.i("ProcessUtils", settingsActivities.toString());
            if (settingsActivities.size() <= 0) {
                Log.i("ProcessUtils", "getForegroundProcessName() called: \u65e0\"\u6709\u6743\u67e5\u770b\u4f7f\u7528\u6743\u9650\u7684\u5e94\u7528\"\u9009\u9879");
                // 不存在
                return null;
            }
            try {
                // Looks up the app's own uid and package name, which checkOpNoThrow needs to test
                // the usage stats op.
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if(aom!=null) {
                    // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an
                    // Activity. startActivity returns without waiting for the user, so the
                    // repeated check below normally still sees the op denied, and only a later
                    // call benefits from the grant. If AppOpsManager is null, both checks are
                    // skipped and the query goes ahead.
                    if (aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, info.uid, info.packageName) != AppOpsManager.MODE_ALLOWED) {
                        // 如果没有权限，提示用户去设置打开使用权限
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    if (aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, info.uid, info.packageName) != AppOpsManager.MODE_ALLOWED) {
                        Log.i("ProcessUtils", "\u6ca1\u6709\u6253\u5f00\"\u6709\u6743\u67e5\u770b\u4f7f\u7528\u6743\u9650\u7684\u5e94\u7528\"\u9009\u9879");
                        return null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The app's own package not being found ends the lookup with null.
                e.printStackTrace();
                return null;
            }

            String topPackageName = null;
            UsageStatsManager usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // 查询最近7天的使用情况
            List<UsageStats> stats=null;
            if(usageStatsManager!=null){
                // The window is 7*24*60*60*1000 = 604,800,000 ms. This is computed in int
                // arithmetic and fits below Integer.MAX_VALUE, so it does not overflow before
                // being subtracted from the long time.
                stats=  usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                        time-7*24*60*60*1000,
                        time);

            }
            // 取得最近运行的一个app，即当前运行的app
            if ((stats != null) && (!stats.isEmpty())) {
                UsageStats latestStat=null;
                Iterator<UsageStats> iter = stats.iterator();
                while (iter.hasNext()) {
                    UsageStats stat = iter.next();
                    // Keeps the entry with the strictly greatest getLastTimeUsed. On a tie the
                    // earlier entry stays; for example, times 100, 300, 300 keep the first 300.
                    if (latestStat!=null
                            &&stat.getLastTimeUsed()<=latestStat.getLastTimeUsed()){
                        continue;
                    }else  latestStat=stat;
                }
                if (latestStat!=null){
                    topPackageName = latestStat.getPackageName();
                }
            }
            // This path returns a package name, not a process name. It is null when the manager
            // was missing or no stats came back.
            return topPackageName;
        }
        return null;
    }

    @RequiresPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES)
    public static Set<String> getRunningPackages(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Collections.emptySet() is immutable, while the empty set returned below is a mutable
        // HashSet, so callers must not add to the result when the service is missing.
        if (am == null) return Collections.emptySet();
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        Set<String> packageNames = new HashSet<>();
        if (appProcessList == null) {
            return packageNames;
        }
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
            // The HashSet merges packages hosted by more than one process, so each package appears
            // once.
            Collections.addAll(packageNames, appProcessInfo.pkgList);
        }
        return packageNames;
    }

    /**
     * Kill background processes.
     * 杀掉所有后台进程
     * <p>Add the permission android.permission.KILL_BACKGROUND_PROCESSES.</p>
     *
     * @param context The context.
     * @return background processes
     */
    @RequiresPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES)
    public static Set<String> killBackgroundProcesses(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return Collections.emptySet();
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        Set<String> packageNames = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
            for (String packageName : appProcessInfo.pkgList) {// pkgList得到该进程下运行的包名
                // Requests a kill for every package of every running process and records each one
                // as a candidate.
                am.killBackgroundProcesses(packageName);
                packageNames.add(packageName);
            }
        }
        // Queries the list again and removes every package that is still running. If {a, b, c} ran
        // before and only {a} runs after, the result is {b, c}.
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = am.getRunningAppProcesses().iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
            for (String packageName : processInfo.pkgList) {
                packageNames.remove(packageName);
            }
        }

        return packageNames;
    }

    /**
     * Kill background processes.
     * 杀掉该进程
     * <p>Add the permission android.permission.KILL_BACKGROUND_PROCESSES.</p>
     *
     * @param context     The context.
     * @param packageName The name of the package.
     * @return background processes
     */
    @RequiresPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES)
    public static boolean killBackgroundProcess(@NonNull Context context, @NonNull String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        // An empty or null process list means the package is not running, which counts as success.
        if (appProcessList == null || appProcessList.size() == 0) return true;
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
            if (Arrays.asList(appProcessInfo.pkgList).contains(packageName)) {// pkgList得到该进程下运行的包名
                // Called once per process that lists the package, so a package spread over several
                // processes is requested more than once.
                am.killBackgroundProcesses(packageName);
            }
        }

        // Success is decided by a fresh query: true when no remaining process lists the package,
        // false if any still does.
        List<ActivityManager.RunningAppProcessInfo> remainingProcessList = am.getRunningAppProcesses();
        if (remainingProcessList == null || remainingProcessList.size() == 0) return true;
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : remainingProcessList) {
            if (Arrays.asList(appProcessInfo.pkgList).contains(packageName)) {// pkgList得到该进程下运行的包名
                return false;
            }
        }
        return true;
    }

    /**
     * Name of the calling process: from the running processes, else from /proc.
     */
    @Nullable
    public static String getCurProcessName(@NonNull Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null manager is treated like an empty list, so the /proc fallback is used.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matches on the caller's own pid, which is taken from android.os.Process.myPid().
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Reached when no running process entry has this pid.
        return getProcessName(pid);
    }

    @Nullable
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content, or null for an empty file.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim removes leading and trailing characters up to U+0020, which includes NUL.
                // For example, "app:push\0" becomes "app:push", while NULs between arguments
                // remain.
                processName = processName.trim();
            }
            return processName;
        } catch (Exception e) {
            // Any failure, such as no /proc entry for the pid, is only logged, and the method ends
            // with null.
            Log.e("ProcessUtils", "getProcessName read is fail. exception="+e);
        } finally {
            // Closes the reader on every path; a failure to close is logged and does not change
            // the result.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                Log.e("ProcessUtils", "getProcessName close is fail. exception="+exception);
            }
        }
        return null;
    }

}
