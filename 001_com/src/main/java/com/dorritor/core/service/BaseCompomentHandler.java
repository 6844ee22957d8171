/*
 * Callback contract that a component hands its collection data work to: the collection name and
 * key field identify the data, the on* methods answer JSON requests with a ServiceResponse, and
 * dataQuery and dataQueryFirst return typed rows of the given bean class.
 */
package com.dorritor.core.service;

import com.alibaba.fastjson.JSONObject;
import com.product.model.ServiceResponse;
import com.product.model.ServiceSession;

import java.util.List;

/**
 * 业务组件的数据处理器：由使用者实现，负责集合数据的增删改查
 */
public interface BaseCompomentHandler {

    /**
     * 集合名称，也是批量数据在参数中的键
     */
    String getCollectionName();

    /**
     * 主键字段名称
     */
    String getKeyfieldName();

    ServiceResponse onInsert(ServiceSession session, JSONObject paramsObject);

    ServiceResponse onUpdate(ServiceSession session, JSONObject paramsObject);

    ServiceResponse onDelete(ServiceSession session, JSONObject paramsObject);

    ServiceResponse onSave(ServiceSession session, JSONObject paramsObject);

    ServiceResponse onQuery(ServiceSession session, JSONObject paramsObject);

    <T> List<T> dataQuery(ServiceSession session, JSONObject paramsObject, Class<T> beanClass);

    <T> T dataQueryFirst(ServiceSession session, JSONObject paramsObject, Class<T> beanClass);
}
