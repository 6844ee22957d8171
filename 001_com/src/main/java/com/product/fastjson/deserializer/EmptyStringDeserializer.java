/*
 * fastjson deserializer that yields null for JSON null or an empty string, and otherwise the
 * parsed value's toString.
 */
package com.product.fastjson.deserializer;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

/**
 * 字符串反序列化：空字符串读为 null
 */
public class EmptyStringDeserializer implements ObjectDeserializer {

    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        // Parses whatever value comes next, so a number such as 12 becomes "12".
        Object value = parser.parse();
        if (value == null || "".equals(value)) {
            return null;
        }
        return (T) value.toString();
    }

    @Override
    public int getFastMatchToken() {
        return JSONToken.LITERAL_STRING;
    }
}
