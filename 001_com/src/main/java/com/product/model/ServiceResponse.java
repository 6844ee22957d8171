/*
 * Lombok result bean: buildSuccess sets returncode to SUCCESS with data, and buildFailure sets the
 * given code and message.
 */
package com.product.model;

import com.alibaba.fastjson.JSON;

import lombok.Data;

/**
 * 服务返回结果，returncode 为 "0" 时表示成功
 */
@Data
public class ServiceResponse {
    public static final String SUCCESS = "0";

    private String returncode;
    private Object data;
    private String message;

    public static ServiceResponse buildSuccess(Object data) {
        ServiceResponse response = new ServiceResponse();
        response.setReturncode(SUCCESS);
        response.setData(data);
        return response;
    }

    public static ServiceResponse buildFailure(ServiceSession session, String code, String message) {
        ServiceResponse response = new ServiceResponse();
        response.setReturncode(code);
        response.setMessage(message);
        return response;
    }

    @Override
    public String toString() {
        // Serialized with fastjson, so toString yields the JSON form of the three fields, with
        // null fields omitted under fastjson defaults.
        return JSON.toJSONString(this);
    }
}
