package com.product.query;

import com.alibaba.fastjson.JSONObject;
import com.product.model.ServiceSession;

import java.util.List;

import org.springframework.data.mongodb.core.query.Query;

/**
 * 按 JSON 条件或 Query 查询集合
 */
public interface TemplateQuery {
    <T> List<T> query(ServiceSession session, JSONObject paramsObject, String collectionName, Class<T> clazz);

    <T> T queryFirst(ServiceSession session, JSONObject paramsObject, String collectionName, Class<T> clazz);

    <T> List<T> query(ServiceSession session, Query query, String collectionName, Class<T> clazz);

    <T> T queryFirst(ServiceSession session, Query query, String collectionName, Class<T> clazz);
}
