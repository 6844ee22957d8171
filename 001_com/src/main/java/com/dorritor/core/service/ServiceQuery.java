package com.dorritor.core.service;

import java.util.List;
import java.util.Map;

public interface ServiceQuery {
    /**
     * 根据查询到的对应于表字段的参数条件，生成查询语句并，执行后返回列表；
     * @param paramMap
     * @param overwrite 是否覆盖重名的条件
     * @return
     */
    List<Map<String, Object>> query(Map<String, Object> paramMap, boolean overwrite);

    /**
     * 根据查询到的对应于表字段的参数条件，生成查询语句并执行后返回第一项数据；
     * @param paramMap
     * @param overwrite 是否覆盖重名的条件
     * @param <T>
     * @return
     */
    <T> T queryFirst(Map<String, Object> paramMap, boolean overwrite);
}
