package com.dorritor.core.util;

import com.alibaba.fastjson.JSONException;
import com.product.exception.ServiceRuntimeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

import org.apache.ibatis.transaction.TransactionException;
import org.apache.ibatis.type.TypeException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DuplicateKeyException;

/**
 * 异常处理工具类
 */
public class ExceptionHandlerUtils {

    /**
     * @param rootCause 异常根源
     * @return 获取异常的友好提示信息
     */
    public static String getFriendlyErrorMessage(Throwable rootCause) {
        // Falls back to this text only when rootCause is null; every non-null input gets a message
        // from one of the three helpers below.
        String errorMessage = "系统未知异常！";
        if (rootCause != null) {
            // Routing uses the package prefix of the concrete class, not instanceof, so a subclass
            // declared in another package goes to a different helper than its parent would.
            String className = rootCause.getClass().getName();
            // 检查是否为已知异常类型
            if (className.startsWith("java.lang")) {
                // Only classes whose name starts with java.lang reach here, so the IOException and
                // ParseException checks in the third helper never see java.lang types, and the
                // branches here for types declared elsewhere only match subclasses living in
                // java.lang.
                errorMessage = getJavaLangExceptionMsg(rootCause);
            } else if (className.startsWith("org.springframework") || className.startsWith("org.mybatis") || className.startsWith("org.apache.ibatis")) {
                // MyBatis and iBatis exceptions share the Spring helper, so their messages come
                // from the same branch list.
                errorMessage = getSpringFrameworkExceptionMsg(rootCause);
            } else {
                // Any other package, including custom service exceptions, lands here.
                errorMessage = getCommonLibraryExceptionMsg(rootCause);
            }
        }
        return errorMessage;
    }


    /**
     * @param rootCause 异常根源
     * @return java标准库异常
     */
    private static String getJavaLangExceptionMsg(Throwable rootCause) {
        String errorMessage;
        if (rootCause instanceof IllegalArgumentException) {
            // 非法参数异常
            errorMessage = "方法参数错误！";
        } else if (rootCause instanceof ServiceRuntimeException) {
            // 自定义服务异常
            errorMessage = "服务运行时异常！";
        } else if (rootCause instanceof NullPointerException) {
            // Order matters in this chain: the first matching instanceof wins, so a subtype must
            // be tested before its supertype to get its own text.
            errorMessage = "空指针异常！";
        } else if (rootCause instanceof ArrayIndexOutOfBoundsException) {
            // 数组越界异常
            errorMessage = "数组越界异常！";
        } else if (rootCause instanceof NumberFormatException) {
            // 数字格式异常
            errorMessage = "数字格式异常！";
        } else if (rootCause instanceof NoSuchMethodException) {
            // 未找到方法异常
            errorMessage = "[]";
        } else if (rootCause instanceof ArithmeticException) {
            // 算术运算异常
            errorMessage = "数学运算异常！";
        } else if (rootCause instanceof ClassCastException) {
            // 类转换异常
            errorMessage = "类转换异常！";
        } else {
            // Every unmatched java.lang throwable, including Error subclasses, ends here.
            errorMessage = "系统其它异常！";
        }
        return errorMessage;
    }

    /**
     * @param rootCause 异常根源
     * @return spring等框架异常
     */
    private static String getSpringFrameworkExceptionMsg(Throwable rootCause) {
        String errorMessage;
        if (rootCause instanceof DataIntegrityViolationException) {
            // 数据完整性异常
            errorMessage = "sql条件数据完整性异常！";
        } else if (rootCause instanceof DataAccessException) {
            // 数据访问异常
            errorMessage = "数据访问异常！";
        } else if (rootCause instanceof DuplicateKeyException) {
            // DuplicateKeyException extends DataIntegrityViolationException, itself a
            // DataAccessException, so the earlier branches already catch it and this text is never
            // returned.
            errorMessage = "数据库重复键异常！";
        } else if (rootCause instanceof MyBatisSystemException) {
            // Reached only for types that are not DataAccessException; MyBatisSystemException is
            // checked after the generic data-access branch, so its text appears only if it does
            // not extend it.
            errorMessage = "MyBatis解析sql异常！";
        } else if (rootCause instanceof TransactionException) {
            errorMessage = "事务操作异常！";
        } else if (rootCause instanceof TypeException) {
            errorMessage = "MyBatis解析sql异常！";
        } else {
            errorMessage = "Spring Framework框架其它异常！";
        }
        return errorMessage;
    }

    /**
     * @param rootCause 异常根源
     * @return 常用的第三方库异常
     */
    private static String getCommonLibraryExceptionMsg(Throwable rootCause) {
        String errorMessage;
        if (rootCause instanceof JSONException) {
            // JSON 解析或操作异常
            errorMessage = "JSON 解析或操作异常！";
        } else if (rootCause instanceof FileNotFoundException) {
            // 文件未找到异常
            errorMessage = "文件未找到异常！";
        } else if (rootCause instanceof IOException) {
            // 输入输出异常
            errorMessage = "输入输出操作异常！";
        } else if (rootCause instanceof ParseException) {
            // 解析异常
            errorMessage = "解析操作异常！";
        } else if (rootCause instanceof ServiceRuntimeException) {
            // 自定义服务异常
            errorMessage = rootCause.getMessage();
        } else {
            // This fallback has no trailing exclamation mark, unlike the others, so callers
            // comparing text must not assume one format.
            errorMessage = "系统其它异常";
        }
        return errorMessage;
    }

}
