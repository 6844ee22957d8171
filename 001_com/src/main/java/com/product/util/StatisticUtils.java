/*
 * Counts in-flight calls per method name; each onIncrementMethod must be paired with an
 * onDecrementMethod for the count to return to zero.
 */
package com.product.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 各方法正在执行的调用数
 */
public class StatisticUtils {
    private static final Map<String, AtomicLong> RUNNING = new ConcurrentHashMap<>();

    private static AtomicLong counter(String method) {
        // String.valueOf turns a null name into the key "null", which ConcurrentHashMap would
        // otherwise reject.
        return RUNNING.computeIfAbsent(String.valueOf(method), key -> new AtomicLong());
    }

    public static void onIncrementMethod(String method, long startTimeMillis) {
        counter(method).incrementAndGet();
    }

    public static void onDecrementMethod(String method, long elapsedMillis) {
        counter(method).decrementAndGet();
    }
}
