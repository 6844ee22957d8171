/*
 * Holds per-thread page state for Vue search forms: a map of variable names to initial values, and
 * a counter. initClean creates both together, and the getters create them lazily on first use.
 */
package com.bstek.ureport.definition.searchform;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VueThreadLocal {
    /**
     * Inheritable, so threads started after a set see the same map and counter objects as their
     * parent.
     */
    private static final ThreadLocal<Map<String, Object>> vueVariableThreadLocal = new InheritableThreadLocal<>();
    private static final ThreadLocal<AtomicInteger> vueCounterThreadLocal = new InheritableThreadLocal<>();
    /**
     * 初始化环境
     */
    public static void initClean(){
        Map<String, Object> dataMap = new HashMap<>();
        vueVariableThreadLocal.set(dataMap);
        vueCounterThreadLocal.set(new AtomicInteger(0));
    }

    /**
     * If the map is missing, initClean runs and also replaces the counter with a fresh one at
     * zero.
     */
    public static Map<String, Object> getVueVariable() {
        Map<String, Object> response = vueVariableThreadLocal.get();
        if(response == null){
            initClean();
        }
        response = vueVariableThreadLocal.get();
        return response;
    }

    public static void addVueVariable(String variableName, Object variableValue) {
        getVueVariable().put(variableName, variableValue);
    }

    /**
     * Registers the name with an empty string as its initial value.
     */
    public static void addVueVariable(String variableName) {
        addVueVariable(variableName, "");
    }

    /**
     * After initClean, successive calls return 1, 2, 3 and so on.
     */
    public static Integer incrementAndGet() {
        AtomicInteger response = vueCounterThreadLocal.get();
        if(response == null){
            initClean();
        }
        response = vueCounterThreadLocal.get();
        return response.incrementAndGet();
    }
}
