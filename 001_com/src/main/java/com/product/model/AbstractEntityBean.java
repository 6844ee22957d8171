/*
 * Reflection helper that decides whether a named field counts as transient for a bean class.
 */
package com.product.model;

import com.dorritor.core.annotation.KeepTransient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class AbstractEntityBean {

    /**
     * 类（含父类）中该名称的字段是否为瞬态字段：transient 或标注 @KeepTransient
     */
    public static boolean isTransientField(Class<?> beanClass, String fieldName) {
        // Walks up the hierarchy and the first match wins, so a subclass field shadows an
        // inherited one; an unknown name gives false.
        for (Class<?> current = beanClass; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (field.getName().equals(fieldName)) {
                    return Modifier.isTransient(field.getModifiers()) || field.isAnnotationPresent(KeepTransient.class);
                }
            }
        }
        return false;
    }
}
