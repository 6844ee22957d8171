package com.dorritor.core.sensor.dissect;

/**
 * 表达式节点枚举信息
 */
public enum NodeType {

    /**
     * 标题(带{}号)
     */
    MARK,

    /**
     * 带号内容
     */
    DATA,

    /**
     * 跳过
     */
    SKIP,
}
