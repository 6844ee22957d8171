/*
 * Four join kinds, named after SQL INNER, LEFT, RIGHT and FULL joins.
 */
package com.dorritor.core.sensor.enums;

/**
 * 主表与从表的关联方式
 */
public enum RelationType {
    INNER_JOIN,
    LEFT_JOIN,
    RIGHT_JOIN,
    FULL_JOIN
}
