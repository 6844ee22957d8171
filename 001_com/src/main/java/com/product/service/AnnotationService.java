package com.product.service;

import com.product.model.ServiceSession;

import java.util.List;

/**
 * 查询等操作后对数据进行处理的插件
 */
public interface AnnotationService {
    <T> void onAction(ServiceSession session, List<T> dataList, OperationFlag flag, Class<T> beanClass) throws Exception;
}
