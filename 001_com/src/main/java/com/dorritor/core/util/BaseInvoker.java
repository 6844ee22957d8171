/*
 * Resolves a method on a target object by name and calls it, filling each parameter from a JSON
 * object keyed by parameter name and converting the value to the declared type. invoke drives the
 * flow: getMethod, then getFirstMethod, then getSuperFirstMethod pick the method. Each argument is
 * then converted, with JSON objects handled by toJavaObject and JSON arrays by toJavaObjectList.
 * Spring's ReflectionUtils makes the call. No state is kept apart from the logger.
 */
package com.dorritor.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.product.model.ServiceSession;
import com.dorritor.core.deserializer.BeanDeserializer;
import com.dorritor.core.deserializer.DeserializerConfig;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 反射调用基类
 */
public class BaseInvoker {

	private static final Logger log = LoggerFactory.getLogger(BaseInvoker.class);

	/**
	 * A deserializer registered for the class in the global DeserializerConfig wins; otherwise the
	 * object is written to text and parsed back into the class with fastjson.
	 */
	public Object toJavaObject(JSONObject obj, Class<?> response) {
		BeanDeserializer beanDeserializer = DeserializerConfig.getGlobalInstance().get(response);
		if (beanDeserializer != null) {
			return beanDeserializer.deserializer(obj);
		}
		return JSON.parseObject(obj.toString(), response);
	}

	/**
	 * invoke supplies the element type as the first generic argument of the parameter, or
	 * Object.class when that cannot be loaded.
	 */
	public Object toJavaObjectList(JSONArray obj, Class<?> response) {
		return JSON.parseArray(obj.toString(), response);
	}

	/**
	 * Matches only public methods with an exact, case-sensitive name and exact parameter types;
	 * any lookup failure is swallowed and yields null.
	 */
	private Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
		Method classmethod = null;
		try {
			classmethod = clazz.getMethod(name, parameterTypes);
		} catch (Exception ex) {
			if (clazz.isInterface()) {
				log.error("classzz. interface");
			}
		}
		return classmethod;
	}

	/**
	 * Three passes, stopping at the first hit. The first takes the class's own declared methods by
	 * name, ignoring case. The second takes public methods with one of the listed signatures. The
	 * third takes all public methods, inherited ones included, again ignoring case. The first pass
	 * ignores parameter types, and the JDK returns declared methods in no set order, so with
	 * overloads the pick is not fixed.
	 */
	public Method getSuperFirstMethod(Class<?> clazz, String methodName) {
		Method[] methods = clazz.getDeclaredMethods();
		for (Method method : methods) {
			if (method.getName().equalsIgnoreCase(methodName)) {
				return method;
			}
		}
		// Known handler signatures, tried in order
		List<Class<?>[]> paramsList = Arrays.asList(
				new Class<?>[] { ServiceSession.class, JSONObject.class },
				new Class<?>[] { ServiceSession.class, String.class },
				new Class<?>[] { ServiceSession.class, String.class, List.class },
				new Class<?>[] { String.class},
				new Class<?>[] { ServiceSession.class, String.class, MultipartFile.class },
				new Class<?>[] { ServiceSession.class, String.class, OutputStream.class });
		for (Class<?>[] itemClass : paramsList) {
			Method response = getMethod(clazz, methodName, itemClass);
			if (response != null) {
				return response;
			}
		}

		try {
			Method[] methodAll = clazz.getMethods();
			for (Method method : methodAll) {
				if (method.getName().equalsIgnoreCase(methodName)) {
					return method;
				}
			}
		} catch (Exception ex) {
			if (clazz.isInterface()) {
				log.error("classzz. interface");
			}
			return null;
		}
		return null;
	}

	public Method getFirstMethod(Class<?> clazz, String methodName) {
		return getSuperFirstMethod(clazz, methodName);
	}

	public Method getMethod(Object target, String methodName) {
		return getFirstMethod(target.getClass(), methodName);
	}
	/**
	 * paramsObject must not be null. A missing method raises a checked Exception with localized
	 * message 50011 naming class and method; ReflectionUtils rethrows failures of the call itself
	 * as unchecked exceptions.
	 */
	public Object invoke(Object target, String methodName, JSONObject paramsObject) throws Exception {
		Method method = getMethod(target, methodName);
		if (method == null) {
			throw new Exception(I18nUtil.getMessage("50011", new Object[] {target.getClass().getSimpleName(), methodName}));
		}
		List<Object> paramsList = new ArrayList<>();
		Type[] genericTypes = method.getGenericParameterTypes();
		Parameter[] parameters = method.getParameters();
		for (int i = 0; i < parameters.length; i++) {
			Parameter paramItem = parameters[i];
			// Used as the JSON key; unless the class is compiled with -parameters this is a
			// synthetic name such as arg0, so no key matches and the argument is null.
			String name = paramItem.getName();
			Type genericType = genericTypes[i];
			String message = " ";
			Class<?> actualTypeClazz = Object.class;
			try {
				// For List<Long>, Long.class is loaded. For List<Map<String,Object>>, the type
				// name contains angle brackets, so Class.forName fails, the error is logged and
				// the type stays Object.class.
				if (genericType instanceof ParameterizedType) {
					ParameterizedType parameterizedType = (ParameterizedType) genericType;
					Type[] typeList = parameterizedType.getActualTypeArguments();
					if (typeList != null && typeList.length > 0) {
						message = typeList[0].getTypeName();
						actualTypeClazz = Class.forName(message);
					}
				}
			} catch (ClassNotFoundException e) {
				log.error("BaseInvoker.invoke ClassNotFoundException faiure -> {}:{}", message, e.getMessage(), e);
			}
			log.info("BaseInvoker.invoke paramsObject is null:{} name is null:{}", paramsObject == null,
					name == null);
			// A missing key gives a null argument, which the call rejects for primitive
			// parameters.
			Object value = paramsObject.get(name);
			Object targetValue = null;
			if(value == null){
				targetValue = null;
			} else if (value.getClass().getName().equalsIgnoreCase(paramItem.getType().getName())) {
				targetValue = value;
			} else if (value instanceof JSONObject) {
				targetValue = toJavaObject((JSONObject) value, paramItem.getType());
			} else if (value instanceof JSONArray) {
				targetValue = toJavaObjectList((JSONArray) value, actualTypeClazz);
			} else if (paramItem.getType().equals(String.class)) {
				log.error("params is String");
				targetValue = paramsObject.getString(name);
			} else if (paramItem.getType().equals(Integer.class)) {
				log.error("params is Integer");
				targetValue = paramsObject.getIntValue(name);
			} else if (paramItem.getType().equals(Long.class)) {
				log.error("params is Long");
				targetValue = paramsObject.getLong(name);
			} else if (paramItem.getType().equals(Date.class)) {
				log.error("params is Date");
				targetValue = paramsObject.getDate(name);
			} else if (paramItem.getType().equals(JSONObject.class)) {
				log.error("params is JSONObject");
				targetValue = paramsObject.getJSONObject(name);
			} else if (paramItem.getType().equals(JSONArray.class)) {
				log.error("params is JSONArray");
				targetValue = paramsObject.getJSONArray(name);
			} else if (paramItem.getType().equals(List.class)) {
				log.error("params is List");
				targetValue = paramsObject.getObject(name, List.class);
			} else if (paramItem.getType().equals(Map.class)) {
				log.error("params is Map");
				targetValue = paramsObject.getObject(name, Map.class);
			} else {
				log.error("params is {}", paramItem.getType().getName());
				// Any other declared type, primitives included, goes through fastjson's generic
				// cast.
				targetValue = TypeUtils.cast(value, paramItem.getType(), null);
			}
			paramsList.add(targetValue);
		}
		log.error("paramsList:{}", JSON.toJSONString(paramsList));
		return ReflectionUtils.invokeMethod(method, target, paramsList.toArray());
	}

}
