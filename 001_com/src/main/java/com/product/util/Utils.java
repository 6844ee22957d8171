/*
 * Serializes a value with fastjson's default date pattern, then parses that text back into generic
 * JSON objects.
 */
package com.product.util;

import com.alibaba.fastjson.JSON;

public class Utils {

    /**
     * 转换为 JSON 结构，日期写为 yyyy-MM-dd HH:mm:ss
     */
    public static Object toNormalJSONObject(Object value) {
        return JSON.parse(JSON.toJSONStringWithDateFormat(value, JSON.DEFFAULT_DATE_FORMAT));
    }
}
