/*
 * Builds an insertion-ordered map from alternating keys and values.
 */
package com.product.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapAs {

    /**
     * 按键值对顺序构建 Map：of(k1, v1, k2, v2, ...)
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> of(Object... keyValues) {
        Map<K, V> response = new LinkedHashMap<>();
        // A trailing key without a value is dropped, and a repeated key keeps its last value:
        // of("a", 1, "b") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            response.put((K) keyValues[i], (V) keyValues[i + 1]);
        }
        return response;
    }
}
