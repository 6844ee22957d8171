package com.dorritor.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class JsonSanitizerArrayTest {

    @Test
    void stringsStandingDirectlyInArraysAreEscaped() {
        JSONObject json = JSON.parseObject(JsonSanitizer.sanitizeJson("{'l':['<b>',{'k':'&'}],'n':2}"));
        assertEquals("&lt;b&gt;", json.getJSONArray("l").getString(0));
        assertEquals("&amp;", json.getJSONArray("l").getJSONObject(1).getString("k"));
        assertEquals(2, json.getIntValue("n"));
    }
}
