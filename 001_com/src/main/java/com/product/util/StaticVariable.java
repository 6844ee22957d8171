/*
 * Per-thread name/value map created on first access; values persist on the thread until
 * overwritten, and unknown names read as null.
 */
package com.product.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程的变量
 */
public class StaticVariable {
    private static final ThreadLocal<Map<String, Object>> VARIABLES = ThreadLocal.withInitial(HashMap::new);

    public static void put(String name, Object value) {
        VARIABLES.get().put(name, value);
    }

    public static Object get(String name) {
        return VARIABLES.get().get(name);
    }
}
