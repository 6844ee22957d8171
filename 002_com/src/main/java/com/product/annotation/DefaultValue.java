package com.product.annotation;

import com.product.service.OperationFlag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段在指定操作时使用的缺省值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DefaultValue {

    /**
     * 缺省值
     */
    String value();

    /**
     * 适用的操作
     */
    OperationFlag[] operationFlags() default {};
}
