/*
 * The two request methods a dynamically registered endpoint can be bound to.
 */
package com.dorritor.core.enums;

/**
 * http请求方法
 */
public enum HttpMethod {
    GET, POST
}
