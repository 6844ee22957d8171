/*
 * Feeds report datasets from application components. loadReportData turns the request parameters
 * into a session and a nested parameter object, calls the named component through the injected
 * invoker, and flattens whatever it returns into a list of row maps. Session and paging are pushed
 * into SpringContext before the call, so the invoked component sees them. getCollectionName picks
 * the key under which a map or JSON result holds its rows, and getResponse unwraps that key
 * recursively.
 */
package com.dorritor.core.ureport.datasource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.base.Splitter;
import com.product.model.ServiceResponse;
import com.product.model.ServiceSession;
import com.product.util.SpringContext;
import com.dorritor.core.annotation.RepositoryRestComponent;
import com.dorritor.core.annotation.RestComponent;
import com.dorritor.core.service.BaseCompomentHandler;
import com.dorritor.core.service.InvokerHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.formula.functions.T;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

@Component
public class BeanBuildinDataSource {
    private static final Logger log = LoggerFactory.getLogger(BeanBuildinDataSource.class);

    @Autowired
    InvokerHandler invoker;

    /**
     * Looks for the rows key in three places, each consulted only while the previous gave an empty
     * string: the method's RestComponent rel, then the bean class's RepositoryRestComponent
     * collectionResourceRel, then BaseCompomentHandler.getCollectionName(). Returns "" when none
     * of them applies.
     */
    private String getCollectionName(final Object beanObj, final Method method) {
        String response = "";
        if (method != null && method.isAnnotationPresent(RestComponent.class)) {
            RestComponent annotation = method.getAnnotation(RestComponent.class);
            response = annotation.rel();
        }
        if (StringUtils.isEmpty(response) && beanObj != null && beanObj.getClass().isAnnotationPresent(RepositoryRestComponent.class)) {
            RepositoryRestComponent annotation = AnnotationUtils.findAnnotation(beanObj.getClass(), RepositoryRestComponent.class);
            response = annotation.collectionResourceRel();
        }
        if (StringUtils.isEmpty(response) && (beanObj instanceof BaseCompomentHandler)) {
            BaseCompomentHandler base = (BaseCompomentHandler) beanObj;
            response = base.getCollectionName();
        }
        return response;
    }

    /**
     * Recursively reduces a result to rows. A ServiceResponse is replaced by its data, a List
     * gives one row per element, a JSONObject or Map is entered through its collectionName key,
     * and any other object becomes a single row. A map without that key, or with an empty
     * collectionName, yields an empty list rather than a row.
     */
    private List<Map<String, Object>> getResponse(final Object result, final String collectionName) {
        List<Map<String, Object>> response = new ArrayList<>();
        if (result instanceof ServiceResponse) {
            ServiceResponse sr = (ServiceResponse) result;
            Object value = sr.getData();
            return getResponse(value, collectionName);
        } else if (result instanceof List) {
            List dataList = (List) result;
            for (int i = 0; i < dataList.size(); i++) {
                Object dataRow = dataList.get(i);
                // The converted element is cast to JSONObject, so list elements are expected to be
                // bean- or map-like rather than plain scalars.
                JSONObject jsonRow = (JSONObject) JSON.toJSON(dataRow);
                response.add(jsonRow);
            }
        } else if (result instanceof JSONArray) {
            JSONArray dataList = (JSONArray) result;
            for (int i = 0; i < dataList.size(); i++) {
                Object dataRow = dataList.get(i);
                JSONObject jsonRow = (JSONObject) JSON.toJSON(dataRow);
                response.add(jsonRow);
            }
        } else if (result instanceof JSONObject) {
            JSONObject dataObject = (JSONObject) result;
            if (!StringUtils.isEmpty(collectionName) && dataObject.containsKey(collectionName)) {
                Object value = dataObject.get(collectionName);
                return getResponse(value, collectionName);
            }
        } else if (result instanceof Map) {
            Map<String, Object> dataMap = (Map<String, Object>) result;
            if (!StringUtils.isEmpty(collectionName) && dataMap.containsKey(collectionName)) {
                Object value = dataMap.get(collectionName);
                return getResponse(value, collectionName);
            }
        } else {
            JSONObject jsonRow = (JSONObject) JSON.toJSON(result);
            response.add(jsonRow);
        }
        return response;
    }

    /**
     * Groups dotted keys by their first segment only, so {"a":1,"m.x":2,"m.y.z":3} becomes
     * {"a":1,"m":{"x":2,"y.z":3}}; the rest of the key stays as the inner key.
     */
    public Map<String, Object> parameterCombine(final Map<String, Object> paramsMap) {
        log.info("parameterCombine paramsMap:{}", JSON.toJSONString(paramsMap));
        Map<String, Map<String, Object>> masterMap = new HashMap<>();
        Map<String, Object> responseMap = new HashMap<>();
        for (Iterator<String> iterator = paramsMap.keySet().iterator(); iterator.hasNext(); ) {
            String keyName = iterator.next();
            List<String> pathList = Splitter.on(".").omitEmptyStrings().splitToList(keyName);
            Optional<String> masterOptional = pathList.stream().findFirst();
            // Keys without a dot, an empty key, or keys whose dots leave one non-empty segment
            // (such as "a.") pass through unchanged.
            if (!masterOptional.isPresent() || pathList.size() <= 1) {
                responseMap.put(keyName, paramsMap.get(keyName));
                continue;
            }
            String masterKey = masterOptional.get();
            // Drops the first segment and its dot: "m.y.z" gives "y.z".
            String slaveKey = keyName.substring(masterKey.length() + 1);
            if (!masterMap.containsKey(masterKey)) {
                Map<String, Object> slaveMap = new HashMap<>();
                masterMap.put(masterKey, slaveMap);
            }
            Map<String, Object> slaveMap = masterMap.get(masterKey);
            slaveMap.put(slaveKey, paramsMap.get(keyName));
        }
        if (masterMap.size() > 0) {
            // If a plain key equals a master key, the nested map put here replaces the plain
            // value.
            responseMap.putAll(masterMap);
        }
        log.info("parameterCombine paramsMap:{} paramsOut:{}", JSON.toJSONString(paramsMap), JSON.toJSONString(responseMap));
        return responseMap;
    }

    /**
     * The caller's parameters map is modified in place: method, session and token are removed, and
     * so is entId when it builds the session or no session is found, before the rest is combined
     * and sent to the component.
     */
    public List<Map<String, Object>> loadReportData(final String dsName, final String datasetName, Map<String, Object> parameters) {
        List<Map<String, Object>> response = new ArrayList<>();
        log.info("loadReportData ---> dsName:{} datasetName:{} parameters:{}", dsName, datasetName, JSON.toJSONStringWithDateFormat(parameters, JSON.DEFFAULT_DATE_FORMAT));

        String component = "";
        // The component name comes from the method parameter; when that is absent or empty, dsName
        // is used instead.
        if (!parameters.containsKey("method")) {
            log.warn("未找到请求方法名称参数,使用缺省参数:{}", dsName);
            component = dsName;
        } else {
            component = TypeUtils.castToString(parameters.get("method"));
            if (StringUtils.isEmpty(component)) {
                log.warn("请求方法名称参数为空,使用缺省参数:{}", dsName);
                component = dsName;
            }
        }
        // The session is chosen in priority order: a JSON session string, then the mere presence
        // of a token (enterprise and user 0), then a non-empty entId (that enterprise, user 0),
        // and otherwise a default with both 0.
        ServiceSession session = null;
        if (parameters.containsKey("session")) {
            String sessionStr = TypeUtils.castToString(parameters.get("session"));
            session = JSON.parseObject(sessionStr, ServiceSession.class);
            parameters.remove("session");
        }
        if (session == null && parameters.containsKey("token")) {
            session = new ServiceSession();
            session.setEnt_id(0L);
            session.setUser_id(0L);
            parameters.remove("token");
        }

        // An absent or empty entId skips this branch.
        if (session == null && !StringUtils.isEmpty(TypeUtils.castToString(parameters.get("entId")))) {
            long entId = TypeUtils.castToLong(parameters.get("entId"));
            session = new ServiceSession();
            session.setEnt_id(entId);
            session.setUser_id(0L);
            parameters.remove("entId");
        }

        parameters.remove("method");
        if (session == null) {
            session = new ServiceSession();
            session.setEnt_id(0L);
            session.setUser_id(0L);
            parameters.remove("entId");
        }
        // These SpringContext settings must precede invoker.invoke so the component reads the
        // session and one page of up to 999999 rows.
        SpringContext.putSession(session);
        parameters = parameterCombine(parameters);
        SpringContext.putPageno(0);
        SpringContext.putPageSize(999999);
        // Converting the combined map to a JSONObject makes grouped keys arrive as nested objects.
        JSONObject paramsObject = (JSONObject) JSON.toJSON(parameters);
        log.info("loadReportData ---> session:{} parameters:{}", JSON.toJSONString(session), JSON.toJSONStringWithDateFormat(parameters, JSON.DEFFAULT_DATE_FORMAT));
        // invoke fills these references with the bean and method it called, which
        // getCollectionName then reads to find the rows key.
        AtomicReference<Object> componentRef = new AtomicReference<>();
        AtomicReference<Method> methodRef = new AtomicReference<Method>();
        Object result = invoker.invoke(component, paramsObject, componentRef, methodRef);
        final Object beanObj = componentRef.get();
        Method method = methodRef.get();
        String collectionName = getCollectionName(beanObj, method);
        response = getResponse(result, collectionName);
        return response;
    }

    public List<T> buildReport(final String dsName, final String datasetName, final Map<String, Object> parameters) {
        List<T> list = new ArrayList<>();
        log.info("buildReport ---> dsName:{} datasetName:{} parameters:{}", dsName, datasetName, JSON.toJSONStringWithDateFormat(parameters, JSON.DEFFAULT_DATE_FORMAT));
        return list;
    }
}
