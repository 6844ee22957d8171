/*
 * Runtime annotation that describes an exposed API entry: export switch, HTTP method (POST by
 * default), path, rel, note, parameter sample, response types and report flag.
 */
package com.dorritor.core.annotation;

import com.dorritor.core.enums.HttpMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface RestComponent {

	/**
	 * 是否允许API功能开放访问
	 */
	boolean exported() default true;

	/**
	 * 访问方式（post、get等）
	 */
	HttpMethod method() default HttpMethod.POST;

	/**
	 * API的访问路径
	 */
	String path() default "";

	/**
	 * Rel（默认终端）
	 */
	String rel() default "";

	/**
	 * 说明文字
	 */
	String note() default "";

	/**
	 * 参数样例提示
	 */
	String paramsSample() default "";

	/**
	 * 返回值（类型）样例
	 */
	Class<?>[] responseModels() default {};

	/**
	 * 是否数据查询功能,方便导出报表下载等处理
	 */
	boolean isReport() default false;
}
