/*
 * Declares two generic loggers that take a session, an old and a new model, and an operation flag.
 */
package com.dorritor.core.service;

import com.alibaba.fastjson.JSONObject;
import com.product.model.ServiceSession;
import com.product.service.OperationFlag;

public interface OpLogService {
    <T> void logger(ServiceSession session, T oldMod, T newMod, OperationFlag operFlag);
    <T> void logger(ServiceSession session, JSONObject oldModel, JSONObject newModel, Class<T> modelType, OperationFlag operFlag);
}
