/*
 * A four-argument function type, used here for SQL condition builders.
 */
package com.product.query;

@FunctionalInterface
public interface QueryUsedFunction<A, B, C, D, R> {

	/**
	 * 操作应用
	 */
	R apply(A a, B b, C c, D d);
}
