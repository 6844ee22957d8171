/*
 * Runtime annotation for classes, inherited by subclasses, holding operation-log settings: the id
 * field, business and content fields, the operation name, the terminal name and the module code.
 */
package com.dorritor.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * idKey has no default, so each use must set it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Inherited
public @interface OpLog {

	/**
	 * 是否执行
	 */
	boolean required() default false;

	/**
	 * 基础集合名称
	 */
	String collectionName() default "基础表";

	/**
	 * ID值字段
	 */
	String idKey();

	/**
	 * 业务描述字段
	 */
	String[] businessKeys() default {};

	/**
	 * 操作内容字段
	 */
	String[] contentKeys() default {};

	/**
	 * 操作名称（添加、修改、删除等）
	 */
	String name() default "修改";

	/**
	 * 终端名称（app、web等）
	 */
	String terminalName() default "";

	/**
	 * 模块编码
	 */
	String moudleCode() default "";
}
