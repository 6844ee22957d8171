/*
 * Delegates same-named bean property copying to Spring's BeanUtils.
 */
package com.product.util;

public class BeanUtils {

    /**
     * 复制源对象的可读属性到目标对象的同名可写属性
     */
    public static void copyProperties(Object source, Object target) {
        org.springframework.beans.BeanUtils.copyProperties(source, target);
    }
}
