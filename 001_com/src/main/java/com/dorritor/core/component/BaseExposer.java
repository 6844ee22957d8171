/*
 * Builds fastjson parameter objects from a query model and passes them, with the session taken
 * from SpringContext, to a handler S for insert, update, save, delete and queries. Before a write,
 * initModel uses reflection to fill the Creator, CreateTime, Editor and ModifyTime fields,
 * according to an OperationFlag or to each model's own _flag. Queries merge in paging settings,
 * and view narrows them to one row. The WithReturn variants re-query the rows whose keys a
 * successful write returned.
 */
package com.dorritor.core.component;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.product.model.BaseQueryModel;
import com.product.model.BeanConstant;
import com.product.model.ServiceResponse;
import com.product.model.ServiceSession;
import com.product.service.OperationFlag;
import com.product.util.MapAs;
import com.product.util.SpringContext;
import com.product.util.TypeUtils;
import com.dorritor.core.annotation.CreateTime;
import com.dorritor.core.annotation.Creator;
import com.dorritor.core.annotation.Editor;
import com.dorritor.core.annotation.ModifyTime;
import com.dorritor.core.service.BaseCompomentHandler;
import com.dorritor.core.service.OpLogService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

/**
 * 基础服务功能
 */
public abstract class BaseExposer<T extends BaseQueryModel, S extends BaseCompomentHandler>
		extends BaseComponent<T> {

	private static final Logger log = LoggerFactory.getLogger(BaseExposer.class);

	@Autowired
	private OpLogService opLogService;
	// 强制关键字参数传递
	private boolean isForceKeyDelete = true;

	/**
	 * 集合资源名称
	 */
	protected abstract String getcollectionName();

	/**
	 * Defaults to true; while true, delete cuts its parameters down to the collection and key
	 * entries before calling onDelete.
	 */
	public boolean isForceKeyDelete() {
		return isForceKeyDelete;
	}

	public void setForceKeyDelete(boolean isForceKeyDelete) {
		this.isForceKeyDelete = isForceKeyDelete;
	}

	/**
	 * 获取分页配置参数
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> getPageConfig(T model) {
		// Stays empty for a null model, so getQueryParam then sends no paging keys at all.
		Map<String, Object> pageMap = new HashMap<>();
		if (model != null) {
			String fields = model.getFields();
			String orderDirection = model.getOrder_direction();
			String orderField = model.getOrder_field();
			Integer pageno = model.getPage_no();
			Integer pageSize = model.getPage_size();
			if (!StringUtils.isEmpty(fields)) {
				pageMap.put("fields", fields);
			}
			if (!StringUtils.isEmpty(orderDirection)) {
				pageMap.put("order_direction", orderDirection);
			}
			if (!StringUtils.isEmpty(orderField)) {
				pageMap.put("order_field", orderField);
			}
			// Null, zero or negative values fall back to the BeanConstant defaults; e.g. page_no
			// -1 becomes DEFAULT_PAGENO, while page_size 20 is kept.
			if (pageno != null && pageno > 0) {
				pageMap.put("page_no", pageno);
			} else {
				pageMap.put("page_no", BeanConstant.QueryPage.DEFAULT_PAGENO);
			}
			if (pageSize != null && pageSize > 0) {
				pageMap.put("page_size", pageSize);
			} else {
				pageMap.put("page_size", BeanConstant.QueryPage.DEFAULT_PAGESIZE);
			}
		}

		return pageMap;
	}

	/**
	 * 获取Detail+配置参数
	 */
	protected Map<String, Object> getViewConfig(T model) {
		Map<String, Object> pageMap = getPageConfig(model);
		// A detail lookup asks for page 0 with one row; these keys are set even when the model is
		// null.
		pageMap.put("page_no", 0);
		pageMap.put("page_size", 1);
		return pageMap;
	}

	/**
	 * 获取分页部分的json数据
	 */
	public JSONObject getQueryParam(T model) {
		Map<String, Object> pageMap = getPageConfig(model);
		String paramsStr = "{}";
		if (model != null) {
			// Serialising to a string and parsing it back gives a new JSONObject; a null model
			// yields an empty one.
			JSONObject paramsObj = (JSONObject) TypeUtils.toJSON(model, true);
			paramsStr = paramsObj.toString();
		}
		JSONObject paramsObject = JSONObject.parseObject(paramsStr);
		// putAll runs last, so paging values replace any model entries with the same names.
		paramsObject.putAll(pageMap);
		return paramsObject;
	}

	/**
	 * 获取Detail+部分的json数据
	 */
	public JSONObject getViewParam(T model) {
		Map<String, Object> pageMap = getViewConfig(model);
		String paramsStr = "{}";
		if (model != null) {
			JSONObject paramsObj = (JSONObject) TypeUtils.toJSON(model, true);
			paramsStr = paramsObj.toString();
		}
		JSONObject paramsObject = JSONObject.parseObject(paramsStr);
		paramsObject.putAll(pageMap);
		return paramsObject;
	}

	/**
	 * 获取对象非分页部分的json对象
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getNormalParam(T model) {
		String paramsStr = "{}";
		if (model != null) {
			JSONObject paramsObj = (JSONObject) TypeUtils.toJSON(model, false);
			paramsStr = paramsObj.toString();
		}
		return JSONObject.parseObject(paramsStr);
	}

	/**
	 * 获取数组非分页部分的json对象
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getNormalParam(List<T> model) {
		List<T> dataList = model;
		JSONObject paramsObject = new JSONObject();
		// A null list still sends the collection key, mapped to an empty array, so the handler
		// always finds that key.
		if (model == null) {
			paramsObject.put(getcollectionName(), new ArrayList<>());
		} else {
			JSONArray paramsList = (JSONArray) TypeUtils.toJSON(dataList, false);
			paramsObject.put(getcollectionName(), paramsList);
		}
		return paramsObject;
	}

	/**
	 * 记录对象记录日志
	 */
	protected void logModel(ServiceSession session, T oModel, T nModel, OperationFlag flag) {
		opLogService.logger(session, oModel, nModel, flag);
	}

	/**
	 * 初始化标识字段信息
	 */
	protected void initModel(ServiceSession session, T model, OperationFlag flag) {
		// 集合所对应的字段列表
		Class<?> tempClass = model.getClass();
		// Collects the declared fields of the class and of every superclass, private ones
		// included, so audit fields inherited from a base model are found; the loop ends after
		// Object.
		List<Field> fieldList = new ArrayList<>();
		while (tempClass != null) {
			fieldList.addAll(Arrays.asList(tempClass.getDeclaredFields()));
			tempClass = tempClass.getSuperclass();
		}
		for (Field field : fieldList) {
			// 修改的值
			Object value = null;
			// Only fields matched by a rule below are written. A field with several of these
			// annotations follows only the first branch in the order Creator, CreateTime, Editor,
			// ModifyTime.
			boolean assignFlag = false;
			if (field.isAnnotationPresent(Creator.class)) {// 创建人
				// Creator and CreateTime are filled on Insert or All, or on None when the model's
				// _flag is "I" in any case; Update never touches them.
				if (flag.equals(OperationFlag.Insert) || flag.equals(OperationFlag.All)) {
					value = session.getUser_code();
					assignFlag = true;
				} else if (flag.equals(OperationFlag.None) && "I".equalsIgnoreCase(model.get_flag())) {
					value = session.getUser_code();
					assignFlag = true;
				}
			} else if (field.isAnnotationPresent(CreateTime.class)) {// 当前保存时间
				if (flag.equals(OperationFlag.Insert) || flag.equals(OperationFlag.All)) {
					value = new Date();
					assignFlag = true;
				} else if (flag.equals(OperationFlag.None) && "I".equalsIgnoreCase(model.get_flag())) {
					value = new Date();
					assignFlag = true;
				}
			} else if (field.isAnnotationPresent(Editor.class)) {// 最后保存的编辑人
				// Editor and ModifyTime are also filled on Update, and on None for _flag "U" or
				// "I"; e.g. save with _flag "u" sets these two fields but not the creator fields.
				if (flag.equals(OperationFlag.Insert) || flag.equals(OperationFlag.Update) || flag.equals(OperationFlag.All)) {
					value = session.getUser_code();
					assignFlag = true;
				} else if (flag.equals(OperationFlag.None)
						&& ("U".equalsIgnoreCase(model.get_flag()) || "I".equalsIgnoreCase(model.get_flag()))) {
					value = session.getUser_code();
					assignFlag = true;
				}
			} else if (field.isAnnotationPresent(ModifyTime.class)) {
				if (flag.equals(OperationFlag.Insert) || flag.equals(OperationFlag.Update) || flag.equals(OperationFlag.All)) {
					value = new Date();
					assignFlag = true;
				} else if (flag.equals(OperationFlag.None)
						&& ("U".equalsIgnoreCase(model.get_flag()) || "I".equalsIgnoreCase(model.get_flag()))) {
					value = new Date();
					assignFlag = true;
				}
			}
			if (assignFlag) {
				// getDeclaredFields returns private fields, so access must be opened; a failed set
				// is logged and the loop goes on to the next field.
				field.setAccessible(true);
				try {
					field.set(model, value);
				} catch (Exception e) {
					log.error("初始化操作人员信息异常：{}", e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 插入
	 */
	public ServiceResponse insert(S invoker, T model) {
		ServiceSession session = SpringContext.getSession();
		// initModel must run before serialising, or the filled audit values would be missing from
		// paramsObject.
		initModel(session, model, OperationFlag.Insert);
		JSONObject paramsObject = getNormalParam(model);
		log.info("insert:{}", paramsObject.toString());
		return invoker.onInsert(session, paramsObject);
	}

	/**
	 * 插入后，返回插入后的数据
	 */
	protected ServiceResponse withReturn(ServiceResponse response, S invoker, Integer pageno, Integer pageSize) {
		ServiceSession session = SpringContext.getSession();
		JSONObject paramsObject = new JSONObject();
		// Null paging values fall back to the BeanConstant defaults; zero is kept as given.
		if (pageno == null)
			pageno = BeanConstant.QueryPage.DEFAULT_PAGENO;
		if (pageSize == null)
			pageSize = BeanConstant.QueryPage.DEFAULT_PAGESIZE;
		paramsObject.put("page_no", pageno);
		paramsObject.put("page_size", pageSize);

		// Only a successful write triggers the re-query; any other response is returned unchanged.
		if (ServiceResponse.SUCCESS.equals(response.getReturncode())) {
			Object data = response.getData();
			// List data is taken as the written keys; e.g. [3, 5] gives {keyfield: {"$in": [3,
			// 5]}, page_no, page_size}.
			if (data instanceof List) {
				List<Object> dataList = (List<Object>) data;
				paramsObject.put(invoker.getKeyfieldName(), MapAs.of("$in", dataList));
			} else if (data instanceof Map) {
				Map<String, Object> dataMap = (Map<String, Object>) data;
				// If the map lacks the key field, the query runs with the paging values only.
				if (dataMap.containsKey(invoker.getKeyfieldName())) {
					paramsObject.put(invoker.getKeyfieldName(), dataMap.get(invoker.getKeyfieldName()));
				}
			} else {
				// Any other data type, null included, ends in failure code 50008.
				return ServiceResponse.buildFailure(session, "50008", "未能识别更新返回结果");
			}

			return invoker.onQuery(session, paramsObject);
		}
		return response;
	}

	/**
	 * 插入后，返回插入后的数据
	 */
	public ServiceResponse insertWithReturn(S invoker, T model) {
		ServiceResponse response = insert(invoker, model);
		// Paging for the re-query comes from the model; null values take the defaults in
		// withReturn.
		return withReturn(response, invoker, model.getPage_no(), model.getPage_size());
	}

	/**
	 * 删除
	 */
	public ServiceResponse delete(S invoker, T model) {
		ServiceSession session = SpringContext.getSession();
		JSONObject paramsObject = getNormalParam(model);

		if (isForceKeyDelete()) {
			// Keeps entries whose name matches the handler's collection name or key field name,
			// ignoring case, and maps all others to null, as well as an empty-string key value;
			// e.g. {id: "A1", name: "x"} with key id keeps id.
			paramsObject = (JSONObject) TypeUtils.filter(paramsObject, new ValueFilter() {
				@Override
				public Object process(Object object, String name, Object value) {
					// 只保留父对象、Id字段主键和自己的其他信息
					if (name.equalsIgnoreCase(invoker.getCollectionName()) || name.equalsIgnoreCase(invoker.getKeyfieldName())) {
						if (value != null && value instanceof String && value.toString().isEmpty()) {
							// 字符串内容为空，不保留
							return null;
						}

						// 保留
						return value;
					}
					// 其余内容一律不保留
					return null;
				}
			});
		}
		log.info("delete:{}", paramsObject.toString());
		return invoker.onDelete(session, paramsObject);
	}

	/**
	 * 带分页的列表数据查询
	 */
	public ServiceResponse query(S invoker, T model) {
		ServiceSession session = SpringContext.getSession();
		// Sends model values merged with paging settings from getPageConfig.
		JSONObject paramsObject = getQueryParam(model);
		log.info("query:{}", paramsObject.toString());
		return invoker.onQuery(session, paramsObject);
	}

	/**
	 * 数据保存
	 */
	public ServiceResponse save(S invoker, T model) throws Exception {
		ServiceSession session = SpringContext.getSession();
		// OperationFlag.None lets the model's own _flag decide which audit fields are filled.
		initModel(session, model, OperationFlag.None);
		JSONObject paramsObject = new JSONObject();
		if (model != null) {
			paramsObject = TypeUtils.toJSONObj(model, false);
		}
		log.info("save:{}", paramsObject.toString());
		return invoker.onSave(session, paramsObject);
	}

	/**
	 * 数据保存
	 */
	public ServiceResponse save(S invoker, List<T> model) throws Exception {
		List<T> dataList = model;
		ServiceSession session = SpringContext.getSession();
		if (dataList != null) {
			for (T rowModel : dataList) {
				// Each row is filled according to its own _flag.
				initModel(session, rowModel, OperationFlag.None);
			}
		}
		JSONObject paramsObject = new JSONObject();
		// A null list skips initModel and sends the collection key with an empty array.
		if (model == null) {
			paramsObject.put(getcollectionName(), new ArrayList<>());
		} else {
			JSONArray paramsList = (JSONArray) TypeUtils.toJSON(dataList, false);
			paramsObject.put(getcollectionName(), paramsList);
		}
		log.info("save:{}", paramsObject.toString());
		return invoker.onSave(session, paramsObject);
	}

	/**
	 * 数据保存
	 */
	public ServiceResponse saveWithReturn(S invoker, List<T> model) throws Exception {
		ServiceResponse response = save(invoker, model);
		// The re-query uses fixed paging, page 0 with 9999 rows, rather than any values from the
		// list.
		return withReturn(response, invoker, 0, 9999);
	}

	/**
	 * 更新配置
	 */
	public ServiceResponse update(S invoker, T model) {
		ServiceSession session = SpringContext.getSession();
		// Update fills Editor and ModifyTime only; creator fields stay as the model holds them.
		initModel(session, model, OperationFlag.Update);
		JSONObject paramsObject = getNormalParam(model);
		log.info("update:{}", paramsObject.toString());
		return invoker.onUpdate(session, paramsObject);
	}

	/**
	 * 列表更新后，返回更新后的数据
	 */
	public ServiceResponse updateWithReturn(S invoker, T model) {
		ServiceResponse response = update(invoker, model);
		return withReturn(response, invoker, model.getPage_no(), model.getPage_size());
	}

	/**
	 * DetailS 数据查询
	 */
	public ServiceResponse view(S invoker, T model) {
		ServiceSession session = SpringContext.getSession();
		JSONObject paramsObject = getViewParam(model);
		log.info("view:{}", paramsObject.toString());
		ServiceResponse response = invoker.onQuery(session, paramsObject);
		if (ServiceResponse.SUCCESS.equals(response.getReturncode())) {
			// The data is converted to JSON and its collection array is read; StringUtils.isEmpty
			// also covers a missing array.
			JSONObject data = (JSONObject) TypeUtils.toJSON(response.getData(), true);
			List<?> dataList = data.getJSONArray(invoker.getCollectionName());
			if (!StringUtils.isEmpty(dataList) && dataList.size() > 0) {
				Map<String, Object> dataMap = new HashMap<>();
				// When rows exist, the response data becomes a map holding only the first row
				// under the collection name; e.g. three rows become {collection: row0}.
				response.setData(dataMap);
				if (dataList.size() > 0) {
					dataMap.put(invoker.getCollectionName(), dataList.stream().findFirst().get());
				}
			}
		}
		return response;
	}

	/**
	 * 获取一行的对象模型
	 */
	public T dataQueryFirst(S invoker, T model) {
		ServiceSession session = SpringContext.getSession();
		// Uses the one-row view parameters, with getBeanClass as the type the handler converts the
		// result to.
		JSONObject paramsObject = getViewParam(model);
		log.info("view:{}", paramsObject.toString());
		return invoker.dataQueryFirst(session, paramsObject, getBeanClass());
	}

	/**
	 * 数据查询
	 */
	public List<T> dataQuery(S invoker, T model) {
		ServiceSession session = SpringContext.getSession();
		// Paged counterpart of dataQueryFirst, returning the handler's rows as getBeanClass
		// objects.
		JSONObject paramsObject = getQueryParam(model);
		log.info("query:{}", paramsObject.toString());
		return invoker.dataQuery(session, paramsObject, getBeanClass());
	}
}
