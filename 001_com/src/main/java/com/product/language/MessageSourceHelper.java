/*
 * Resolves localized message texts through a Spring ResourceBundleMessageSource held by the Spring
 * bean "messageSourceHelper"; setMessageSource must be called before any lookup. The static
 * helpers turn a locale string into a Locale and delegate to the instance getMessage. That method
 * logs the request, converts the arguments to strings, and then resolves the text. When debug
 * logging is enabled it goes through getDebugMessage, which reflectively calls the message
 * source's internal lookup steps and logs each result; otherwise it asks the source directly. For
 * codes 10000 and 50000 the formatted default message is appended to the resolved text.
 */
package com.product.language;

import com.product.util.SpringContext;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.util.StringUtils;

public class MessageSourceHelper {

    private static final Logger loggerMsg = LoggerFactory.getLogger("messageHelperLogger");

    private ResourceBundleMessageSource messageSource;

    /**
     * Looks the bean up in the Spring context again on every call.
     */
    public static MessageSourceHelper getDefault() {
        return SpringContext.getBean("messageSourceHelper", MessageSourceHelper.class);
    }

    public static String getMessage(String code, String locale, Object... args) {
        // The code doubles as the default message, so an unknown code comes back as itself; an
        // empty or null locale string passes a null Locale.
        return getDefault().getMessage(code, code, StringUtils.isEmpty(locale) ? null : new Locale(locale), args);
    }

    public static String getMessageWithDefault(String code, String defaultMessage, String locale, Object... args) {
        return getDefault().getMessage(code, defaultMessage, StringUtils.isEmpty(locale) ? null : new Locale(locale), args);
    }

    /**
     * message 链接
     */
    private String messageJoin(String joinAnd, Object... args) {
        // Joins args with joinAnd, putting a space, joinAnd and a space before each element after
        // the first; for joinAnd " " and args "a", "b" the result is "a   b" with three spaces.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            if (i < 1) {
                buffer.append(args[i]);
            } else {
                buffer.append(String.format(" %1$s %2$s", joinAnd, args[i]));
            }
        }
        return buffer.toString();
    }


    /**
     * Tries public methods, including inherited ones, first, then methods declared on clazz
     * itself, then recurses into the superclass. setAccessible lets protected methods such as
     * getMessageInternal be invoked. It throws once it climbs past Object, whose superclass is
     * null.
     */
    private Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws Exception {
        try {
            Method method = clazz.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException nsme) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException nsme2) {
                Class<?> superClass = clazz.getSuperclass();
                if (superClass != null) {
                    return getMethod(superClass, methodName, parameterTypes);
                } else {
                    throw new Exception("not found method:" + methodName);
                }
            }
        }
    }

    private String getDebugMessage(String code, Object[] args, String defaultMessage, Locale locale) {
        try {
            // 通过反射调用 messageSource 的内部方法，逐步记录解析过程
            Method messageInternal = getMethod(messageSource.getClass(), "getMessageInternal", new Class[]{String.class, Object[].class, Locale.class});
            Object resultMsg = messageInternal.invoke(messageSource, new Object[]{code, args, locale});
            // A null result here means no bundle entry matched this code and locale.
            if (resultMsg != null) {
                loggerMsg.error("getMessageInternal:{}", resultMsg);
                return resultMsg.toString();
            } else {
                // Only when the caller gave no default does it ask the source for its own default
                // for the code, before rendering the caller's default.
                if (defaultMessage == null) {
                    Method defaultMessageMethod = getMethod(messageSource.getClass(), "getDefaultMessage", new Class[]{String.class});
                    Object fallback = defaultMessageMethod.invoke(messageSource, new Object[]{code});
                    if (fallback != null) {
                        loggerMsg.error("getDefaultMessage:{}", fallback);
                        return fallback.toString();
                    }
                }
                Method renderDefaultMessageMethod = getMethod(messageSource.getClass(), "renderDefaultMessage", new Class[]{String.class, Object[].class, Locale.class});
                Object defaultMsg = renderDefaultMessageMethod.invoke(messageSource, new Object[]{defaultMessage, args, locale});
                loggerMsg.error("renderDefaultMessageMethod.invoke:{}", defaultMsg);
                return defaultMsg.toString();
            }
        } catch (Exception e) {
            loggerMsg.error("Exception.invoke:{}", e.getMessage(), e);
            // Any reflection failure falls back to the ordinary public lookup, so callers still
            // get a resolved message.
            return messageSource.getMessage(code, args, defaultMessage, locale);
        }
    }

    public String getMessage(String code, String defaultMessage, Locale locale, Object... args) {
        String message = MessageFormat.format("code={0} defaultMsg:{1} args:{2}", code, defaultMessage, messageJoin(" ", args));
        loggerMsg.error("MessageSourceHelper->{}", message);

        // Non-String args are replaced in place with String.valueOf, which changes the caller's
        // array. A number such as 1000 is therefore inserted as "1000" rather than MessageFormat's
        // "1,000", and null becomes "null".
        for (int i = 0; args != null && i < args.length; i++) {
            if (!(args[i] instanceof String)) {
                args[i] = String.valueOf(args[i]);
            }
        }

        String msg = "";
        if (loggerMsg.isDebugEnabled()) {
            msg = getDebugMessage(code, args, defaultMessage, locale);
        } else {
            msg = messageSource.getMessage(code, args, defaultMessage, locale);
            loggerMsg.error("set.invoke:{}", msg);
        }

        // 错误码 10000、50000 时追加原始信息
        if (code.equalsIgnoreCase("10000") || code.equalsIgnoreCase("50000")) {
            // Placeholders in the default message are filled only when args exist; for example,
            // default "bad {0}" with arg "x" appends "bad x".
            if (args != null && args.length > 0 && !StringUtils.isEmpty(defaultMessage)) {
                defaultMessage = MessageFormat.format(defaultMessage, args);
            }
            msg += defaultMessage;
        }

        return msg != null ? msg.trim() : msg;
    }

    public void setMessageSource(ResourceBundleMessageSource messageSource) {
        this.messageSource = messageSource;
    }

}
