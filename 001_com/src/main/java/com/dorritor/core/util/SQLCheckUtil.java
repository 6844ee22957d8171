/*
 * Checks a Druid SQL expression. A string literal containing a keyword pair is rejected with a
 * ServiceRuntimeException. One containing quotes or asterisks is replaced by a new literal without
 * them. Any other expression, including non-literals, is returned as is.
 */
package com.dorritor.core.util;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLCharExpr;
import com.product.exception.ServiceRuntimeException;

public class SQLCheckUtil {
    /**
     * 过滤非法字符
     */
    public static SQLExpr filterIllegalChar(SQLExpr value) {
        if(value == null) {
            return null;
        }

        // 从参数对象中获取字段的值
        if (value instanceof SQLCharExpr) {
            SQLCharExpr charExpr = (SQLCharExpr) value;
            String strValue = charExpr.getText();

            // 检测是否包含 SQL 关键字
            if (containsSqlQuery(strValue)) {
                throw new ServiceRuntimeException("SQL参数中出现SQL注入语句: " + strValue);
            }

            // 检测是否包含非法字符，如果包含则去除非法字符
            if (containsIllegalChars(strValue)) {
                // Every single quote, double quote and asterisk is removed, e.g. "O'Brien*"
                // becomes "OBrien".
                String sanitizedValue = strValue.replaceAll("[\"'*]", "");  // 去除非法字符
                return new SQLCharExpr(sanitizedValue);
            }
        }

        return value;
    }

    private static boolean containsIllegalChars(String strValue){
        return strValue.contains("'") || strValue.contains("\"") || strValue.contains("*");
    }

    /**
     * 判断是否包含 SQL 注入语句
     */
    private static boolean containsSqlQuery(String value) {
        if (value == null) {
            return false;
        }

        String lowerCaseValue = value.toLowerCase();

        // Both words of a pair need only appear as substrings anywhere, in any order, so "from x
        // select" returns true.
        return lowerCaseValue.contains("select") && lowerCaseValue.contains("from") ||
                lowerCaseValue.contains("update") && lowerCaseValue.contains("set") ||
                lowerCaseValue.contains("delete") && lowerCaseValue.contains("from") ||
                lowerCaseValue.contains("insert") && lowerCaseValue.contains("into") ||
                lowerCaseValue.contains("case") && lowerCaseValue.contains("when") ||
                lowerCaseValue.contains("drop") && lowerCaseValue.contains("table") ||
                lowerCaseValue.contains("truncate") && lowerCaseValue.contains("table");
    }


    private static boolean isNumeric(String str) {
        // An optional leading minus and an optional fraction are allowed: "-3.5" matches, "3."
        // does not.
        return str.matches("-?\\d+(\\.\\d+)?");
    }

}
