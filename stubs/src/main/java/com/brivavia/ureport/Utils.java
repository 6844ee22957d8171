/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport;

import java.util.Map;

import org.springframework.beans.BeanWrapperImpl;

public class Utils {

    /** A Map's value under the key, or the bean's property of that name. */
    public static Object getProperty(Object obj, String property) {
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).get(property);
        }
        return new BeanWrapperImpl(obj).getPropertyValue(property);
    }
}
