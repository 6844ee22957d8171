package com.dorritor.core.storage;

import java.util.List;
import java.util.Map;

import org.springframework.data.mongodb.core.query.Query;

public interface DataQueryHandler {
    /**
     * 根据条件参数从数据库查询数据；
     * @param query 查询条件
     * @param tClass 返回类型
     * @param limit 限制条数
     * @param <T> 泛型
     * @return 返回的数据列表
     */
    <T> List<T> select(Query query, Class<T> tClass, int limit);

    /**
     * 根据条件参数从数据库查询数据；
     * @param query 查询条件
     * @param tClass 返回类型
     * @param collectionName 表名
     * @param limit 限制条数
     * @param <T> 泛型
     * @return 返回的数据列表
     */
    <T> List<T> select(Query query, Class<T> tClass, String collectionName, int limit);
    /**
     * 根据条件参数从数据库查询数据；
     * @param query 查询条件
     * @param collectionName 表名
     * @param limit 限制条数
     * @return 返回的数据列表, 结构为：List<Map<String, Object>>
     */
    List<Map<String, Object>> select(Query query, String collectionName, int limit);
}
