package com.dorritor.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonSanitizer {

    private static final Logger log = LoggerFactory.getLogger(JsonSanitizer.class);

    private static String escapeHtml(String input) {
        // Ampersand must be replaced first; doing it later would turn the "&lt;" and "&gt;" just
        // produced into "&amp;lt;" and "&amp;gt;". Quotes are left as they are.
        return input.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean containsSpecialChars(String input) {
        // Blank strings skip escaping, which is harmless since they cannot hold the three
        // characters.
        if (StringUtils.isBlank(input)) {
            return false;
        }
        return input.contains("&") || input.contains("<") || input.contains(">");
    }

    private static void sanitizeJsonNode(Object node) {
        if (node instanceof JSONObject) {
            JSONObject objectNode = (JSONObject) node;
            // put on an existing key only replaces its value, so the key set is not structurally
            // changed while it is being iterated.
            objectNode.keySet().forEach(key -> {
                Object childNode = objectNode.get(key);
                if (childNode instanceof String) {
                    String value = (String) childNode;
                    if (containsSpecialChars(value)) {
                        String sanitizedValue = escapeHtml(value);
                        objectNode.put(key, sanitizedValue);
                    }
                } else {
                    // Keys themselves are never escaped; non-string values such as numbers,
                    // booleans and null fall through the recursion unchanged.
                    sanitizeJsonNode(childNode);
                }
            });
        } else if (node instanceof JSONArray) {
            JSONArray arrayNode = (JSONArray) node;
            // Size is re-read each pass, but set replaces in place so the array length stays
            // fixed.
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

    public static String sanitizeJson(String json) {
        try {
            // Only an object root is handled; an array root or non-JSON text throws and the
            // original string is returned unchanged. A null or empty input yields a null root,
            // whose toJSONString call throws and is caught the same way.
            JSONObject rootNode = JSON.parseObject(json);
            sanitizeJsonNode(rootNode);
            return rootNode.toJSONString();
        } catch (Exception e) {
            // The raw input is logged at info level on every failed parse.
            log.info(">>> 入参不是json : {}", json);
            return json;
        }
    }

    public static JSONObject sanitizeJson(JSONObject rootNode) {
        // Mutates the given object in place and returns the same instance.
        sanitizeJsonNode(rootNode);
        return rootNode;
    }

    public static void main(String[] args) {
        String json = "{\"key1\":\"value with < and > and &\",\"key2\":{\"nestedKey\":\"nested value with < and >\"},\"key3\":[\"array value with < and >\", {\"deepNestedKey\":\"deep nested value with < and >\"}],\"key4\":{\"subKey1\":\"<div>Some HTML content</div>\",\"subKey2\":\"<script>alert('XSS');</script>\",\"subKey3\":[\"<img src='x' onerror='alert(1)'>\",\"normal value\",{\"innerKey\":\"<a href='http://example.com'>link</a> & some text\"}]},\"key5\":\"normal value\",\"key6\":[{\"complexKey\":\"Complex value with < and > and &\"}]}";

        long startTime = System.currentTimeMillis();
        String sanitizedJson = sanitizeJson(json);
        long endTime = System.currentTimeMillis();

        System.out.println("Sanitized JSON:");
        System.out.println(sanitizedJson);
        System.out.println("Time taken: " + (endTime - startTime) + "ms");
    }
}
