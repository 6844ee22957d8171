/*
 * Declares three overloads for invoking a service by id: one with JSON data, one returning extra
 * results through references, one with a method name.
 */
package com.dorritor.core.service;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

public interface InvokerHandler {
    Object invoke(String serviceId, JSONObject data);

    Object invoke(String invokeServiceId, JSONObject jsonParamsArray, AtomicReference<Object> outParam, AtomicReference<Method> methodRef);

    Object invoke(String serviceId, String methodName, Object... params);
}
