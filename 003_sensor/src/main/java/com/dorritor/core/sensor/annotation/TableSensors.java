package com.dorritor.core.sensor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * TableSensor 的容器注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableSensors {

    /**
     * 数据表集合
     *
     * @return
     */
    TableSensor[] value();
}
