/*
 * Inherits fastjson's static converters and adds model-to-JSON conversion that can strip the
 * paging, sorting and field-selection keys, plus a filter that rebuilds JSON through text.
 */
package com.product.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.util.Arrays;
import java.util.List;

/**
 * fastjson 的类型转换，以及模型转 JSON
 */
public class TypeUtils extends com.alibaba.fastjson.util.TypeUtils {

    private static final List<String> QUERY_KEYS = Arrays.asList("fields", "order_direction", "order_field", "page_no", "page_size");

    /**
     * 转为 JSONObject 或 JSONArray；withQueryKeys 为 false 时去掉查询用的字段
     */
    public static Object toJSON(Object value, boolean withQueryKeys) {
        Object json = JSON.toJSON(value);
        if (!withQueryKeys) {
            // Strips keys at every depth, so nested models and arrays of models lose them too;
            // _flag is not in QUERY_KEYS and stays.
            removeQueryKeys(json);
        }
        return json;
    }

    public static JSONObject toJSONObj(Object value, boolean withQueryKeys) {
        // Throws ClassCastException when the value converts to something other than a JSONObject,
        // such as a JSONArray for a list.
        return (JSONObject) toJSON(value, withQueryKeys);
    }

    private static void removeQueryKeys(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            object.keySet().removeAll(QUERY_KEYS);
            object.values().forEach(TypeUtils::removeQueryKeys);
        } else if (json instanceof JSONArray) {
            ((JSONArray) json).forEach(TypeUtils::removeQueryKeys);
        }
    }

    /**
     * 按过滤器重建 JSON，过滤器返回 null 的键被去掉
     */
    public static Object filter(Object json, ValueFilter filter) {
        return JSON.parse(JSON.toJSONString(json, filter));
    }
}
