/*
 * Maps a throwable to a fixed Chinese user-facing message. It first routes by the package prefix
 * of the class name to one of three groups, then checks instanceof in a fixed order within that
 * group. Null input gets a generic unknown-error message.
 */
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

public class ExceptionHandlerUtils {

	/*
	 * 获取友好错误信息
	 */
	public static String getFriendlyErrorMessage(Throwable rootCause) {

		if (null != rootCause) {

			String className = rootCause.getClass().getName();

			// The prefix test is textual, so java.lang.reflect types such as
			// InvocationTargetException also land here and get the catch-all text.
			// ServiceRuntimeException lives in another package, so it goes to the common-library
			// group instead.
			if (className.startsWith("java.lang")) {
				return getJavaLangExceptionMsg(rootCause);
			}
			if (className.startsWith("org.springframework") || className.startsWith("org.mybatis")
					|| className.startsWith("org.apache.ibatis")) {
				return getSpringFrameworkExceptionMsg(rootCause);
			}
			return getCommonLibraryExceptionMsg(rootCause);

		} else {
			return "系统未知异常！";
		}
	}
	
	/*
	 * java基础异常信息
	 */
	private static String getJavaLangExceptionMsg(Throwable rootCause) {

		String errorMessage;

		// NumberFormatException is a subclass of IllegalArgumentException, so it must stay ahead
		// of it or would never be reported.
		if (rootCause instanceof NumberFormatException) {
			errorMessage = "数字格式异常！";
		} else if (rootCause instanceof IllegalArgumentException) {
			errorMessage = "方法参数错误！";
		} else if (rootCause instanceof ServiceRuntimeException) {
			errorMessage = "服务运行时异常！";
		} else if (rootCause instanceof NullPointerException) {
			errorMessage = "空指针异常！";
		} else if (rootCause instanceof ArrayIndexOutOfBoundsException) {
			errorMessage = "数组越界异常！";
		} else if (rootCause instanceof NoSuchMethodException) {
			errorMessage = "[]";
		} else if (rootCause instanceof ArithmeticException) {
			errorMessage = "数学运算异常！";
		} else if (rootCause instanceof ClassCastException) {
			errorMessage = "类转换异常！";
		} else {
			errorMessage = "系统其它异常！";
		}

		return errorMessage;
	}

	/*
	 * Spring框架异常信息
	 */
	private static String getSpringFrameworkExceptionMsg(Throwable rootCause) {

		String errorMessage;

		// DuplicateKeyException extends DataIntegrityViolationException, itself a
		// DataAccessException, so the narrowest type is checked first.
		if (rootCause instanceof DuplicateKeyException) {
			errorMessage = "数据库重复键异常！";
		} else if (rootCause instanceof DataIntegrityViolationException) {
			errorMessage = "sql条件数据完整性异常！";
		} else if (rootCause instanceof MyBatisSystemException) {
			errorMessage = "MyBatis解析sql异常！";
		} else if (rootCause instanceof DataAccessException) {
			errorMessage = "数据访问异常！";
		} else if (rootCause instanceof TransactionException) {
			errorMessage = "事务操作异常！";
		} else if (rootCause instanceof TypeException) {
			errorMessage = "MyBatis解析sql异常！";
		} else {
			errorMessage = "Spring Framework框架其它异常！";
		}

		return errorMessage;
	}

	/*
	 * 常用第三方库异常信息
	 */
	private static String getCommonLibraryExceptionMsg(Throwable rootCause) {
		String errorMessage;

		if (rootCause instanceof JSONException) {
			errorMessage = "JSON 解析或操作异常！";
		} else if (rootCause instanceof FileNotFoundException) {
			errorMessage = "文件未找到异常！";
		} else if (rootCause instanceof IOException) {
			errorMessage = "输入输出操作异常！";
		} else if (rootCause instanceof ParseException) {
			errorMessage = "解析操作异常！";
		} else if(rootCause instanceof ServiceRuntimeException){
			// Only this case passes on the exception's own message, which may be null.
			errorMessage = rootCause.getMessage();
		}else {
			errorMessage = "系统其它异常";
		}
		return errorMessage;
	}
}
