/*
 * Lombok-generated accessors; _flag carries @KeepTransient, so AbstractEntityBean.isTransientField
 * reports it as transient.
 */
package com.product.model;

import com.dorritor.core.annotation.KeepTransient;

import lombok.Data;

/**
 * 查询模型基类：字段选择、排序、分页与行状态（_flag: I 新增, U 修改）
 */
@Data
public class BaseQueryModel {
    private String fields;
    private String order_direction;
    private String order_field;
    private Integer page_no;
    private Integer page_size;
    @KeepTransient
    private String _flag;
}
