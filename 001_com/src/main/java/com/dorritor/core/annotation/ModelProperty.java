package com.dorritor.core.annotation;

import com.dorritor.core.enums.QueryUsed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模型的属性定义
 *
 */
@Target({ ElementType.FIELD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ModelProperty {

	/**
	 * 说明文字
	 */
	String note() default "";

	/**
	 * 属性值
	 */
	String value() default "";

	/**
	 * 是否必须参数
	 */
	boolean required() default false;

	/**
	 * 查询使用方式
	 */
	QueryUsed queryType() default QueryUsed.None;

	/**
	 * 传入查询参数使用的字段
	 */
	String paramsField() default "";

}
