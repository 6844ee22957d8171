/*
 * Turns model fields and values into SQL condition text by quoting each value as a string literal.
 * onValueConvert does the splitting, quoting and fuzzy % marks. onWhere calls it without
 * splitting, then builds an equality or fills an expression. getField and isTransient help callers
 * locate fields and skip them; they are protected so that subclasses can change the rules.
 */
package com.dorritor.core.sensor.query.builder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 数据表查询模型：把模型字段与取值转换为 SQL 条件
 */
public class TableQueryModel {

    /**
     * 将查询值转换为 SQL 字符串常量
     *
     * @param value       查询值
     * @param split       拆分符，为 null 时不拆分
     * @param join        拼接符
     * @param prefixFuzzy 前模糊（前置 %）
     * @param suffixFuzzy 后模糊（后置 %）
     * @return key 为是否拆分出多项，value 为拼接后的内容
     */
    public static Map.Entry<Boolean, String> onValueConvert(Object value, String split, String join, Boolean prefixFuzzy, Boolean suffixFuzzy) {
        // A null value becomes the text "null", and 5 becomes "5", which ends up as '5'.
        String text = String.valueOf(value);
        // split is a regular expression. Limit -1 keeps trailing empty items, so "a," gives 'a'
        // and ''.
        List<String> items = split == null ? Arrays.asList(text) : Arrays.asList(text.split(split, -1));
        List<String> quoted = new ArrayList<>();
        for (String item : items) {
            // Doubling the quote keeps it inside the literal: O'Brien becomes 'O''Brien'.
            String content = item.replace("'", "''");
            if (Boolean.TRUE.equals(prefixFuzzy)) {
                content = "%" + content;
            }
            if (Boolean.TRUE.equals(suffixFuzzy)) {
                content = content + "%";
            }
            quoted.add("'" + content + "'");
        }
        // The key is true only when there are two or more items. An empty string still gives one
        // item, ''.
        return new EntryImpl<>(quoted.size() > 1, quoted.stream().collect(Collectors.joining(join)));
    }

    /**
     * 是否为不参与查询的瞬态字段
     */
    protected boolean isTransient(Object model, Field field, String fieldName) {
        // Only the Java transient modifier counts here; the model and name are unused.
        return Modifier.isTransient(field.getModifiers());
    }

    /**
     * 生成字段的查询条件：无表达式时为 fieldName = value，否则以值替换表达式中的 [value]
     */
    protected String onWhere(Object target, Field field, String fieldName, String fieldExpr, Object value) {
        String sqlValue = onValueConvert(value, null, ",", false, false).getValue();
        if (fieldExpr == null || fieldExpr.isEmpty()) {
            return String.format("%1$s = %2$s", fieldName, sqlValue);
        }
        // Every [value] is replaced literally, so $ or \ in the value cannot act as a regex group
        // reference.
        return fieldExpr.replace("[value]", sqlValue);
    }

    /**
     * 查找字段，包括父类中声明的字段；未找到时返回 null
     */
    protected Field getField(Class<?> type, String name) {
        // The search walks up the superclass chain until Object's null parent. The nearest
        // declaration wins, so a subclass field hides a parent field with the same name.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // 继续查找父类
            }
        }
        return null;
    }
}
