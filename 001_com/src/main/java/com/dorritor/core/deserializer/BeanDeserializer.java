/*
 * Contract for turning a JSON object into an instance of one declared type.
 */
package com.dorritor.core.deserializer;

import com.alibaba.fastjson.JSONObject;

public interface BeanDeserializer {
    public Object deserializer(JSONObject jsonObject);

    public Class<?> supportType();
}
