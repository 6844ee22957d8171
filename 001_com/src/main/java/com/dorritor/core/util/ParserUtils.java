/*
 * Single left-to-right placeholder substitution over a string.
 */
package com.dorritor.core.util;

import java.util.Map;

public class ParserUtils {

    /**
     * 以 map 中的值替换 text 中 prefix+名称+suffix 的占位符，map 中没有的名称替换为空串
     */
    public static String parseNameHolder(String prefix, String suffix, String text, Map<String, ?> map) {
        StringBuilder response = new StringBuilder();
        int from = 0;
        int start;
        // Scanning resumes after each suffix, so substituted values are never rescanned; an
        // unterminated placeholder stops the loop and is copied literally, e.g. ${a}-${b with
        // {a=1} gives 1-${b.
        while ((start = text.indexOf(prefix, from)) >= 0) {
            int end = text.indexOf(suffix, start + prefix.length());
            if (end < 0) {
                break;
            }
            Object value = map.get(text.substring(start + prefix.length(), end));
            response.append(text, from, start).append(value == null ? "" : value);
            from = end + suffix.length();
        }
        return response.append(text.substring(from)).toString();
    }
}
