package com.dorritor.core.sensor.annotation;

import com.dorritor.core.sensor.enums.RelationType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解用于实体类关联的数据库表名及关联方式等
 */
@Repeatable(TableSensors.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableSensor {

    /**
     * 数据表名
     *
     * @return
     */
    String tableName();

    /**
     * 表别名
     *
     * @return
     */
    String tableAlias() default "";

    /**
     * 主表与从表字段关联关系
     *
     * @return
     */
    RelationType relationType();

    /**
     * 主表与从表关联字段
     *
     * @return
     */
    String relationField() default "";

    /**
     * 表关系；根据父表字段与子表表名与子表字段关联
     *
     * @return
     */
    String tableRelation();
}
