/*
 * Two-step contract: onConvert turns JSON parameters into Criteria for a bean class, then
 * baseCreateQuery combines a criteria list into the given Query.
 */
package com.product.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/**
 * JSON 查询参数转换为查询条件
 */
public interface QueryConvertHandler {
    List<Criteria> onConvert(JSONObject paramsObject, Map<String, Integer> keyMap, Class<?> beanClass);

    Query baseCreateQuery(Query query, List<Criteria> criteriaList);
}
