/*
 * Resolves "bean.method" service ids against the Spring context and calls the method through the
 * inherited BaseInvoker helpers. Any exception is logged and turned into a failure ServiceResponse
 * that is returned as the result, so callers check the returned object instead of catching.
 */
package com.dorritor.core.util;

import com.alibaba.fastjson.JSONObject;
import com.dorritor.core.service.InvokerHandler;
import com.product.model.ServiceResponse;
import com.product.util.SpringContext;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

/**
 * 以 "bean.method" 调用 Spring 容器中的组件方法
 */
@Component
public class SpringInvoker extends BaseInvoker implements InvokerHandler {
    private static final Logger log = LoggerFactory.getLogger(SpringInvoker.class);

    @Autowired
    private ApplicationContext context;

    @Override
    public Object invoke(String serviceId, JSONObject data) {
        return invoke(serviceId, data, new AtomicReference<>(), new AtomicReference<>());
    }

    /**
     * Also reports the resolved bean and method through outParam and methodRef before calling, so
     * the caller sees them even when the invocation that follows fails.
     */
    @Override
    public Object invoke(String invokeServiceId, JSONObject jsonParamsArray, AtomicReference<Object> outParam, AtomicReference<Method> methodRef) {
        try {
            // Splits at the last dot, so bean names may contain dots: a.b.save gives bean a.b and
            // method save. An id without a dot throws StringIndexOutOfBoundsException, which the
            // catch turns into a failure response.
            int index = invokeServiceId.lastIndexOf('.');
            Object bean = context.getBean(invokeServiceId.substring(0, index));
            String methodName = invokeServiceId.substring(index + 1);
            outParam.set(bean);
            methodRef.set(getMethod(bean, methodName));
            return invoke(bean, methodName, jsonParamsArray == null ? new JSONObject() : jsonParamsArray);
        } catch (Exception e) {
            return onFailure(invokeServiceId, e);
        }
    }

    @Override
    public Object invoke(String serviceId, String methodName, Object... params) {
        // With no method name, serviceId is taken as a full bean.method id.
        if (StringUtils.isEmpty(methodName)) {
            return invoke(serviceId, new JSONObject());
        }
        try {
            Object bean = context.getBean(serviceId);
            Method method = getMethod(bean, methodName);
            if (method == null) {
                throw new Exception(I18nUtil.getMessage("50011", new Object[] {bean.getClass().getSimpleName(), methodName}));
            }
            // ReflectionUtils rethrows checked exceptions from the target as unchecked ones, which
            // the catch below converts like any other failure.
            return ReflectionUtils.invokeMethod(method, bean, params);
        } catch (Exception e) {
            return onFailure(serviceId + "." + methodName, e);
        }
    }

    private ServiceResponse onFailure(String serviceId, Exception e) {
        log.error("调用 {} 失败:{}", serviceId, e.getMessage(), e);
        return ServiceResponse.buildFailure(SpringContext.getSession(), "50000", e.getMessage());
    }
}
