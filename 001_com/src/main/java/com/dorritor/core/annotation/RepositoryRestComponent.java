package com.dorritor.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 远程调用访问服务接口注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Inherited
@Component
public @interface RepositoryRestComponent {

	/**
	 * 是否允许API功能开放访问
	 */
	boolean exported() default true;

	/**
	 * 所有默认开发
	 */
	boolean allMethod() default true;

	/**
	 * API的访问路径
	 */
	String path() default "";

	/**
	 * 集合路径
	 */
	String collectionResourceRel() default "";

	/**
	 * 说明文字
	 */
	String note() default "";
}
