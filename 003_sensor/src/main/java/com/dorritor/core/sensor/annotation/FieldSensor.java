/*
 * Runtime-visible annotation for fields and parameters that records a table name and an
 * expression; both elements are optional, so any reader of it must handle their defaults.
 */
package com.dorritor.core.sensor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface FieldSensor {

    /**
     * 表名
     *
     * @return
     */
    String tableName() default "";

    /**
     * 字段
     *
     * @return
     */
    String expression() default "";
}
