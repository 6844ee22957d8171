package com.dorritor.core.sensor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解用于标识数据库表名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableName {

    /**
     * 数据表名
     *
     * @return
     */
    String value();

    /**
     * 数据表描述
     *
     * @return
     */
    String describe() default "";
}
