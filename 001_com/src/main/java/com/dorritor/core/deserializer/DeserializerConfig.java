/*
 * Holds one process-wide registry from class to its deserializer; put replaces any earlier entry
 * for the same class, and get returns null when none was registered.
 */
package com.dorritor.core.deserializer;

import java.util.HashMap;
import java.util.Map;

public class DeserializerConfig {
    private static DeserializerConfig global = new DeserializerConfig();
    private Map<Class<?>, BeanDeserializer> beanDeserializerMap = new HashMap<>();

    public static DeserializerConfig getGlobalInstance() {
        return global;
    }

    public void put(Class<?> beanClazz, BeanDeserializer beanDeserializer) {
        beanDeserializerMap.put(beanClazz, beanDeserializer);
    }

    public BeanDeserializer get(Class<?> beanClazz) {
        return beanDeserializerMap.get(beanClazz);
    }
}
