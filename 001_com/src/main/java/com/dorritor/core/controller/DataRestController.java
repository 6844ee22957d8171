/*
 * Routes HTTP GET and POST calls to bean methods through InvokerHandler, using a path table of
 * beanName, methodName and note. Both handlers build a ServiceSession with getSession and push it
 * into SpringContext, then clear paging state and resolve the bean and method. They invoke it and
 * record call counts and elapsed time in StatisticUtils. POST may also name the target in the
 * "method" parameter, but only for a pair registered in the table.
 */
package com.dorritor.core.controller;

import com.alibaba.fastjson.JSON;
import com.product.model.ServiceSession;
import com.product.util.SpringContext;
import com.product.util.StaticVariable;
import com.product.util.StatisticUtils;
import com.product.util.Utils;
import com.dorritor.core.component.MapTable;
import com.dorritor.core.service.InvokerHandler;
import com.dorritor.core.util.I18nUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Component
public class DataRestController {
	private static final Logger log = LoggerFactory.getLogger(DataRestController.class);
	/**
	 * Static, so the table is shared by every instance of the controller. It is keyed by servlet
	 * path, with the three named columns filled by put.
	 */
	private static MapTable<String, Object> mapper = new MapTable<String, Object>("beanName","methodName","note");
	
	@Autowired
	InvokerHandler invoker;
	
	public void put(String path,String beanName,String methodName,String note) {
		mapper.put(path, beanName, methodName,note);
	}
	
	public MapTable<String, Object> getTable() {
		return mapper;
	}
	
	/**
	 * Linear scan over all registered paths; true when any row matches both the bean and the
	 * method name.
	 */
	private boolean isExported(String beanName, String methodName) {
		for (String path : mapper.keySet()) {
			if (beanName.equals(mapper.get(path, "beanName")) && methodName.equals(mapper.get(path, "methodName"))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Without a session string, ent_id comes from entId or defaults to 0. user_id becomes 0 only
	 * when entId is empty, and is then overwritten by userId when given. A non-numeric id makes
	 * Long.parseLong throw NumberFormatException to the caller. With a session string, the
	 * URL-decoded JSON is parsed into the ServiceSession.
	 */
	private ServiceSession getSession(String method,
			               String session,
			               String versionCode,
			               String entId,
			               String userId,
			               String userName,
			               String locale) {
		ServiceSession serviceSession = new ServiceSession();
		
		if (StringUtils.isEmpty(session)) {
			if (StringUtils.isEmpty(entId) == false) {
				serviceSession.setEnt_id(Long.parseLong(entId));
			} else {
				serviceSession.setEnt_id(0L);
				serviceSession.setUser_id(0L);
			}

			if (StringUtils.isEmpty(userId) == false) {
				serviceSession.setUser_id(Long.parseLong(userId));
			}
			serviceSession.setUser_name(userName);
			serviceSession.setLocale(locale);
		} else {
			if (session != null && session.equals("") == false) {
				try {
					session = URLDecoder.decode(session, "utf-8");
				} catch (UnsupportedEncodingException e) {
					log.error("转换Session异常:{}",e.getMessage(),e);
					// On a decoding failure, parsing falls back to a session with zero ent_id and
					// user_id.
					session = "{'ent_id':0,'user_id':0}";
				}
				serviceSession = JSON.parseObject(session, ServiceSession.class);
			}
		}
		
		// Also published in StaticVariable under this key, so code reading that key sees the
		// current request's session.
		StaticVariable.put("ProductReflect.executeClassMethod.session", serviceSession) ;
		return serviceSession;
	}

	@ResponseBody
	public String onGet(HttpServletRequest request,HttpServletResponse response,
			@RequestParam(value="method",required=false) String method,
			@RequestParam(value="session", required=false)  String session,
			@RequestParam(value="ent_id", required=false)  String entId,
			@RequestParam(value="user_id", required=false)  String userId,
			@RequestParam(value="user_name", required=false)  String userName,
			@RequestParam(value="version",required=false)  String versionCode,
			@RequestParam(value="locale",required=false)  String locale) {
		long startTimeMillis = System.currentTimeMillis();
		// Each increment is paired with the decrement in finally, so the counter is released even
		// when invoke throws.
		StatisticUtils.onIncrementMethod(method, startTimeMillis);
		try {
			ServiceSession contextSession = getSession(method,session,versionCode,entId,userId,userName,locale);
			SpringContext.putSession(contextSession);
			// Page number and size are cleared before invoking, so the target starts with no
			// paging values in SpringContext.
			SpringContext.removePageno();
			SpringContext.removePageSize();
			
			String requestURL = request.getScheme() +"://"+request.getServerName()+":"+request.getServerPort()+request.getServletPath();
			if(null!=request.getQueryString()) {
				requestURL+="?"+request.getQueryString();
			}
			log.info("请求地址:{}",requestURL);
			
			// 获取url中的部分路径
			String restPath = request.getServletPath();
			// 查询是否存在服务信息
			if (mapper.containsKey(restPath)) {
				String beanName = (String) mapper.get(restPath, "beanName");
				String methodName = (String) mapper.get(restPath, "methodName");
				String component = String.format("%1$s.%2$s", beanName,methodName);			
				return invoker.invoke(component, "").toString();
			}
			// An unregistered path returns the localized message keyed 50005.
			return I18nUtil.getMessage("50005");
		}finally {
			long endTimeMillis = System.currentTimeMillis();
			long elapsed = endTimeMillis - startTimeMillis;
			StatisticUtils.onDecrementMethod(method, elapsed);			
		}
	}	
	@ResponseBody
	public String onPost(HttpServletRequest request,HttpServletResponse response,
			@RequestParam(value="method",required=false) String method,
			@RequestParam(value="session", required=false)  String session,
			@RequestParam(value="ent_id", required=false)  String entId,
			@RequestParam(value="user_id", required=false)  String userId,
			@RequestParam(value="user_name", required=false)  String userName,
			@RequestParam(value="version",required=false)  String versionCode,
			@RequestParam(value="locale",required=false)  String locale,
			@RequestBody String params) {
		long startTimeMillis = System.currentTimeMillis();
		StatisticUtils.onIncrementMethod(method, startTimeMillis);
		try {
			ServiceSession contextSession = getSession(method,session,versionCode,entId,userId,userName,locale);
			//将身份认证信息压入上下文
			SpringContext.putSession(contextSession);
			SpringContext.removePageno();
			SpringContext.removePageSize();
		
			String menuCode = request.getParameter("menuCode");
			// Read later by OpLogServiceImpl.initModel as the module code; a missing menuCode is
			// stored as the text "null".
			StaticVariable.put("context.moduleCode", menuCode+"");
		
			String requestURL = request.getScheme() +"://"+request.getServerName()+":"+request.getServerPort()+request.getServletPath();
			if(null!=request.getQueryString()) {
				requestURL+="?"+request.getQueryString();
			}
			log.info("请求地址:{} 请求参数:{}",requestURL,params);
		
			String beanName = null;
			String methodName = null;
			if (!StringUtils.isEmpty(method)) {
				// Splits at the last dot: "orderService.save" gives bean "orderService" and method
				// "save", and "a.b.c" gives "a.b" and "c". A name with no dot or a leading dot
				// gets index <= 0 and returns message 50009.
				int index = method.lastIndexOf(".");
				if (index <= 0) {
					return I18nUtil.getMessage("50009");
				}
				beanName = method.substring(0, index);
				methodName = method.substring(index + 1);
				// 只允许调用已导出的服务方法
				if (isExported(beanName, methodName) == false) {
					return I18nUtil.getMessage("50005");
				}
			} else {
				// 获取url中的部分路径
				String restPath = request.getServletPath();
				// 查询是否存在服务信息
				if (mapper.containsKey(restPath) == false) {
					return I18nUtil.getMessage("50005");
				}
				beanName = (String) mapper.get(restPath, "beanName");
				methodName = (String) mapper.get(restPath, "methodName");
			}
			String component = String.format("%1$s.%2$s", beanName,methodName);
			log.debug("请求方法为:{}", component);
			// The body must be parseable as a JSON object. The invoker's result is normalized by
			// Utils and serialized back to a JSON string.
			return JSON.toJSONString(Utils.toNormalJSONObject(invoker.invoke(component, JSON.parseObject(params))));
		}finally {
			long endTimeMillis = System.currentTimeMillis();
			long elapsed = endTimeMillis - startTimeMillis;
			StatisticUtils.onDecrementMethod(method, elapsed);
		}
	}	
}
