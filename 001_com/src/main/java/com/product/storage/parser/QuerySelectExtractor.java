/*
 * Renders a Spring Data Query as one SQL SELECT, with projection from the fields object, WHERE
 * from the query object, ORDER BY from the sort object and LIMIT/OFFSET from limit and skip. The
 * criteria document is walked recursively; every constant is built as a Druid expression and
 * passed through SQLCheckUtil before printing.
 */
package com.product.storage.parser;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLBooleanExpr;
import com.alibaba.druid.sql.ast.expr.SQLCharExpr;
import com.alibaba.druid.sql.ast.expr.SQLIntegerExpr;
import com.alibaba.druid.sql.ast.expr.SQLNullExpr;
import com.alibaba.druid.sql.ast.expr.SQLNumberExpr;
import com.dorritor.core.util.SQLCheckUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bson.Document;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.util.StringUtils;

/**
 * 将 Query 转换为 SQL 查询语句；值写为 SQL 常量，字符串常量经 SQLCheckUtil 过滤
 */
public class QuerySelectExtractor {
    private final String collectionName;
    private final Query query;
    private final String schemaName;

    public QuerySelectExtractor(String collectionName, Query query, String schemaName) {
        this.collectionName = collectionName;
        this.query = query;
        this.schemaName = schemaName;
    }

    public String getQueryForSQL() {
        StringBuilder sql = new StringBuilder("SELECT ").append(selectList()).append(" FROM ");
        // The schema prefix is added only when one is set, giving schema.collection or just
        // collection.
        if (!StringUtils.isEmpty(schemaName)) {
            sql.append(schemaName).append('.');
        }
        sql.append(collectionName);
        String where = toCondition(query.getQueryObject());
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        Document sort = query.getSortObject();
        if (!sort.isEmpty()) {
            // A negative sort value means descending and anything else ascending, in the sort
            // document's key order: {age: -1, name: 1} gives ORDER BY age DESC, name ASC.
            sql.append(" ORDER BY ").append(sort.entrySet().stream()
                    .map(e -> e.getKey() + (((Number) e.getValue()).intValue() < 0 ? " DESC" : " ASC"))
                    .collect(Collectors.joining(", ")));
        }
        // A limit of 0 means unlimited, so neither LIMIT nor OFFSET is written and skip is not
        // used; limit 20 with skip 40 gives LIMIT 20 OFFSET 40.
        if (query.getLimit() > 0) {
            sql.append(" LIMIT ").append(query.getLimit()).append(" OFFSET ").append(query.getSkip());
        }
        return sql.toString();
    }

    private String selectList() {
        // Excluded fields (Integer 0) and "*" are dropped: {name: 1, _id: 0} selects name, and no
        // remaining keys selects *.
        List<String> fields = query.getFieldsObject().entrySet().stream()
                .filter(e -> !"*".equals(e.getKey()) && !Integer.valueOf(0).equals(e.getValue()))
                .map(Map.Entry::getKey).collect(Collectors.toList());
        return fields.isEmpty() ? "*" : String.join(", ", fields);
    }

    /**
     * 一个条件对象中各项以 AND 连接
     */
    private String toCondition(Map<String, Object> criteria) {
        // Top-level entries are joined with AND: {$or: [{a: …}, {b: …}], c: {$gt: …, $lt: …}}
        // gives (a = … OR b = …) AND c > … AND c < ….
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Object> entry : criteria.entrySet()) {
            String key = entry.getKey();
            if ("$and".equals(key) || "$or".equals(key)) {
                String join = "$and".equals(key) ? " AND " : " OR ";
                parts.add("(" + ((Collection<?>) entry.getValue()).stream()
                        .map(item -> toCondition(asMap(item))).collect(Collectors.joining(join)) + ")");
            } else if (entry.getValue() instanceof Map && isOperators(asMap(entry.getValue()))) {
                asMap(entry.getValue()).forEach((operator, value) -> parts.add(toOperation(key, operator, value)));
            } else {
                parts.add(toOperation(key, "$eq", entry.getValue()));
            }
        }
        return String.join(" AND ", parts);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static boolean isOperators(Map<String, Object> value) {
        return !value.isEmpty() && value.keySet().stream().allMatch(k -> k.startsWith("$"));
    }

    private String toOperation(String field, String operator, Object value) {
        switch (operator) {
            case "$eq":
                // A Pattern value is matched with LIKE using the regex source text as given; regex
                // syntax is not translated into LIKE wildcards.
                if (value instanceof Pattern) {
                    return field + " LIKE " + literal(((Pattern) value).pattern());
                }
                return value == null ? field + " IS NULL" : field + " = " + literal(value);
            case "$ne":
                return value == null ? field + " IS NOT NULL" : field + " <> " + literal(value);
            case "$gt":
                return field + " > " + literal(value);
            case "$gte":
                return field + " >= " + literal(value);
            case "$lt":
                return field + " < " + literal(value);
            case "$lte":
                return field + " <= " + literal(value);
            case "$in":
                return field + " IN (" + literalList(value) + ")";
            case "$nin":
                return field + " NOT IN (" + literalList(value) + ")";
            case "$exists":
                // Only Boolean.TRUE means the field must exist; false or any other value gives IS
                // NULL.
                return field + (Boolean.TRUE.equals(value) ? " IS NOT NULL" : " IS NULL");
            case "$regex":
                return field + " LIKE " + literal(value instanceof Pattern ? ((Pattern) value).pattern() : value);
            default:
                // Operators outside this list, such as $elemMatch, fail the whole conversion.
                throw new UnsupportedOperationException("unsupported query operator " + operator + " on " + field);
        }
    }

    private String literalList(Object value) {
        // Accepts a Collection or an object array; each item becomes its own literal, comma
        // separated.
        Collection<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        return items.stream().map(this::literal).collect(Collectors.joining(", "));
    }

    private String literal(Object value) {
        SQLExpr expr;
        if (value == null) {
            expr = new SQLNullExpr();
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof BigInteger) {
            expr = new SQLIntegerExpr((Number) value);
        } else if (value instanceof Number) {
            expr = new SQLNumberExpr(value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString()));
        } else if (value instanceof Boolean) {
            expr = new SQLBooleanExpr((Boolean) value);
        } else if (value instanceof Date) {
            // Dates become text in the JVM default time zone; a new SimpleDateFormat is made per
            // call because the class is not thread-safe.
            expr = new SQLCharExpr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
        } else {
            expr = new SQLCharExpr(value.toString());
        }
        return SQLCheckUtil.filterIllegalChar(expr).toString();
    }
}
