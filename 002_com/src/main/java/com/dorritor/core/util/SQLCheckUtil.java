package com.dorritor.core.util;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLCharExpr;
import com.product.exception.ServiceRuntimeException;

public class SQLCheckUtil {

    /**
     * 过滤掉SQLExpr中的非法字符，并避免SQL注入
     *
     * @param value 需要过滤和检查的SQLExpr
     * @return 过滤后的SQLExpr
     * @throws ServiceRuntimeException 如果检测到SQL语句
     */
    public static SQLExpr filterIllegalChar(SQLExpr value) {
        if (value == null) {
            return null;
        }

        // Only string literals are inspected; numeric, identifier and other expressions pass
        // through untouched.
        if (value instanceof SQLCharExpr) {
            SQLCharExpr charExpr = (SQLCharExpr) value;
            String strValue = charExpr.getText();

            // 检测SQL语句
            if (containsSqlQuery(strValue)) {
                // A keyword pair anywhere in the text triggers, even inside a longer word, e.g.
                // "reset" contains "set" and "updated" contains "update", so "updated reset" is
                // rejected.
                throw new ServiceRuntimeException("SQL参数中出现SQL注入语句: " + strValue);
            }

            // 移除或替换非法字符
            if (containsIllegalChars(strValue)) {
                // Strips both quote kinds and asterisks, e.g. O'Brien* becomes OBrien, and returns
                // a new expression rather than changing the original.
                String sanitizedValue = strValue.replaceAll("[\"'*]", "");
                return new SQLCharExpr(sanitizedValue);
            }
        }

        return value;
    }

    /**
     * 检查字符串是否包含非法字符
     *
     * @param strValue 需要检查的字符串
     * @return 如果包含非法字符则返回true，否则返回false
     */
    private static boolean containsIllegalChars(String strValue) {
        return strValue.contains("'") || strValue.contains("\"") || strValue.contains("*");
    }

    /**
     * 检查字符串是否包含可能的SQL语句
     *
     * @param value 需要检查的字符串
     * @return 如果字符串可能包含SQL语句则返回true，否则返回false
     */
    private static boolean containsSqlQuery(String value) {
        if (value == null) {
            return false;
        }

        // Lowercasing lets the checks match any letter case, e.g. "SeLeCt … FrOm".
        String lowerCaseValue = value.toLowerCase();

        return (lowerCaseValue.contains("select") && lowerCaseValue.contains("from")) ||
                (lowerCaseValue.contains("update") && lowerCaseValue.contains("set")) ||
                (lowerCaseValue.contains("delete") && lowerCaseValue.contains("from")) ||
                (lowerCaseValue.contains("insert") && lowerCaseValue.contains("into")) ||
                (lowerCaseValue.contains("case") && lowerCaseValue.contains("when")) ||
                (lowerCaseValue.contains("drop") && lowerCaseValue.contains("table")) ||
                (lowerCaseValue.contains("truncate") && lowerCaseValue.contains("table"));
    }

    /**
     * 判断字符串是否为数字
     *
     * @param str 需要检查的字符串
     * @return 是数字则返回true，否则返回false
     */
    private static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");
    }
}
