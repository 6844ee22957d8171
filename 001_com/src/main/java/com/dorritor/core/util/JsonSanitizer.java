package com.dorritor.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 非法字符编码转HTML转义字符
 */
public class JsonSanitizer {

    private static final Logger log = LoggerFactory.getLogger(JsonSanitizer.class);

    private static String escapeHtml(String input) {
        // Ampersand must be replaced first; doing it later would turn the "&lt;" just produced
        // into "&amp;lt;". Example: "a<b&c" becomes "a&lt;b&amp;c".
        return input.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean containsSpecialChars(String input) {
        if(StringUtils.isBlank(input)) {
            return false;
        }
        return input.contains("&") || input.contains("<") || input.contains(">");
    }

    private static void sanitizeJsonNode(Object node) {
        if (node instanceof JSONObject) {
            JSONObject objectNode = (JSONObject) node;
            // Overwriting a value for an existing key while iterating keySet does not add keys, so
            // the loop continues. Nested objects and arrays are changed in place.
            for (String key : objectNode.keySet()) {
                Object childNode = objectNode.get(key);
                // Only string values are escaped; keys, numbers, booleans and nulls are left as
                // they are.
                if (childNode instanceof String) {
                    String value = (String) childNode;
                    if (containsSpecialChars(value)) {
                        String sanitizedValue = escapeHtml(value);
                        objectNode.put(key, sanitizedValue);
                    }
                } else {
                    sanitizeJsonNode(childNode);
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray arrayNode = (JSONArray) node;
            for (int i = 0; i < arrayNode.size(); i++) {
                Object element = arrayNode.get(i);
                if (element instanceof String) {
                    String value = (String) element;
                    if (containsSpecialChars(value)) {
                        arrayNode.set(i, escapeHtml(value));
                    }
                } else {
                    sanitizeJsonNode(element);
                }
            }
        }
    }

    /**
     * The root may be an object or an array. Any parse failure, or a root that is plain text or a
     * number, returns the input unchanged and is only logged at info level.
     */
    public static String sanitizeJson(String json) {
        try {
            Object rootNode = JSON.parse(json);
            sanitizeJsonNode(rootNode);
            // If parsing yields null, for example for null input, or a plain value, this cast or
            // call throws and the catch returns the original input.
            return ((JSON) rootNode).toJSONString();
        } catch (Exception e) {
            log.info(">>> 入参不是json : {}", json);
            return json;
        }
    }

    /**
     * Mutates and returns the same object. A null argument is passed through as null.
     */
    public static JSONObject sanitizeJson(JSONObject rootNode) {
        sanitizeJsonNode(rootNode);
        return rootNode;
    }

    public static void main(String[] args) {
        String json = "{"
                + "\"key1\":\"value with < and > and &\","
                + "\"key2\":{\"nestedKey\":\"nested value with < and >\"},"
                + "\"key3\":[\"array value with < and >\", {\"deepNestedKey\":\"deep nested value with < and >\"}],"
                + "\"key4\":{\"subKey1\":\"<div>Some HTML content</div>\",\"subKey2\":\"<script>alert('XSS');</script>\",\"subKey3\":[\"<img src='x' onerror='alert(1)'>\",\"normal value\",{\"innerKey\":\"<a href='http://example.com'>link</a> & some text\"}]},"
                + "\"key5\":\"normal value\","
                + "\"key6\":[{\"complexKey\":\"Complex value with < and > and &\"}]"
                + "}";

        long startTime = System.currentTimeMillis();

        String sanitizedJson = sanitizeJson(json);

        long endTime = System.currentTimeMillis();

        System.out.println("Sanitized JSON:");
        System.out.println(sanitizedJson);

        System.out.println("Time taken: " + (endTime - startTime) + "ms");
    }
}
