/*
 * Base for business components typed by their model T: getBeanClass reads T from the concrete
 * subclass's declaration at runtime, and checkFields sorts requested field names into known and
 * unknown against a given field array.
 */
package com.dorritor.core.component;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.core.ResolvableType;

/**
 * 业务组件基类，T 为组件的模型类型
 */
public abstract class BaseComponent<T> {

    /**
     * 返回属于模型字段的名称，其余名称放入 unknown
     */
    public static String[] checkFields(String[] names, Set<String> unknown, Field[] modelFields) {
        // Names keep their order and duplicates: [id, foo, id] checked against a field named id
        // returns [id, id] and adds foo to unknown.
        List<String> response = new ArrayList<>();
        for (String name : names) {
            boolean found = false;
            for (Field field : modelFields) {
                if (field.getName().equals(name)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                response.add(name);
            } else {
                unknown.add(name);
            }
        }
        return response.toArray(new String[0]);
    }

    /**
     * 具体子类声明的模型类型
     */
    @SuppressWarnings("unchecked")
    public Class<T> getBeanClass() {
        return (Class<T>) ResolvableType.forClass(getClass()).as(BaseComponent.class).getGeneric(0).resolve();
    }
}
