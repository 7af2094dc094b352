package com.drarezo.util;

import com.drarezo.log.MLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Costs from all threads collect in this static map until logAndReset() clears it.
 */
public class MethodProfiler {
    /**
     * Map of recorded invocation costs, one list of costs per method.
     */
    public static ConcurrentHashMap<Method, List<Long>> methodCosts = new ConcurrentHashMap<>();

    /**
     * We need to associate each method invocation cost with corresponding method instance, to sum up costs of each method.
     *
     * @param method Method instance representing method which cost is recorded.
     * @param cost   Method execution time in milliseconds.
     */
    public static synchronized void recordCost(Method method, long cost) {
        // The method is synchronized, so the lookup, the put of a new list and the add happen as
        // one step. The lists themselves are plain ArrayLists.
        List<Long> costs = methodCosts.get(method);
        if (costs == null) {
            costs = new ArrayList<>();
            methodCosts.put(method, costs);
        }
        costs.add(cost);
    }

    /**
     * Logs method costs map content with MLog.i() and flushes map.
     *
     * @param logMessage Custom log message, contains info regarding to particular log.
     */
    public static synchronized void logAndReset(String logMessage) {
        // With nothing recorded, nothing is logged, not even the summary line.
        if (methodCosts.size() == 0) return;

        long totalCost = 0;
        for (Map.Entry<Method, List<Long>> entry : methodCosts.entrySet()) {
            long cost = 0;
            for (long time : entry.getValue()) cost += time;

            MLog.i(describeMethod(entry.getKey()) + ":  " + entry.getValue().size() + " hits   cost " + cost + " ms");
            totalCost += cost;
        }

        MLog.i(logMessage + ":   cost " + totalCost + " ms");
        // Clearing after logging means each total covers only the costs recorded since the
        // previous reset.
        methodCosts.clear();
    }

    /**
     * Returns method short info string, which contains the simple name of the method's class and the method name.
     *
     * @param method Method description of which is needed.
     * @return Method short info.
     */
    public static String describeMethod(Method method) {
        String fullClassName = method.getDeclaringClass().getName();
        String methodName = method.getName();
        // lastIndexOf gives -1 when there is no package, so +1 keeps the whole name. "com.x.Foo"
        // with method bar gives "Foo.bar()", and nested classes keep their $ suffix.
        fullClassName = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        return fullClassName + "." + methodName + "()";
    }
}
