/*
 * Overloads fill in defaults (no arguments, null locale) and all end in
 * MessageSourceHelper.getMessage, which takes the locale before the arguments.
 */
package com.dorritor.core.util;

import com.product.language.MessageSourceHelper;

/**
 * 按错误码取国际化信息
 */
public class I18nUtil {

    public static String getMessage(String code) {
        return getMessage(code, new Object[0]);
    }

    public static String getMessage(String code, Object[] args) {
        return getMessage(code, args, null);
    }

    public static String getMessage(String code, Object[] args, String locale) {
        return MessageSourceHelper.getMessage(code, locale, args);
    }
}
