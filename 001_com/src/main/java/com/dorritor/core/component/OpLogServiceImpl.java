/*
 * Builds operation-log records for inserts, updates and deletes of model objects whose class
 * carries an OpLog annotation, and passes them to an optional ILogRecoderService. The public
 * logger entry points wrap the old and new models in BeanWrappers and dispatch on the
 * OperationFlag to onInsert, onUpdate or onDelete. Each of these starts from initModel, which
 * fills ids, operator, date, module, company, shop and terminal from the session and the
 * annotation's keys. Update and delete then replace the business key and content with
 * "label:value" text, using ModelProperty notes as labels. The module code comes from the
 * StaticVariable entry that DataRestController.onPost stores.
 */
package com.dorritor.core.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.product.model.BaseQueryModel;
import com.product.model.ServiceSession;
import com.product.service.OperationFlag;
import com.product.util.StaticVariable;
import com.product.util.TypeUtils;
import com.dorritor.core.annotation.ModelProperty;
import com.dorritor.core.annotation.OpLog;
import com.dorritor.core.model.OpLogModel;
import com.dorritor.core.service.ILogRecoderService;
import com.dorritor.core.service.OpLogService;
import com.dorritor.core.util.SnowFlakeID;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class OpLogServiceImpl implements OpLogService {
	private static final Logger log = LoggerFactory.getLogger(OpLogServiceImpl.class);
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	/**
	 * Optional bean; when no recorder exists, onRecoder drops every record without error.
	 */
	@Autowired(required= false)
	private ILogRecoderService recoder;
	
	/**
	 * One generator per component bean, supplying the opId of each record built by initModel.
	 */
	private SnowFlakeID snowFlake = new SnowFlakeID(2L, 3L);
	
	/**
	 * Binds dataID as the single positional argument, so querySQL must contain exactly one
	 * placeholder.
	 */
	public List<Map<String, Object>> onQuery(String querySQL, Long dataID) {
		log.info("OpLogServiceImpl.onQuery({},{})",querySQL,dataID);
		return jdbcTemplate.queryForList(querySQL, dataID);
	}

	public void onRecoder(OpLogModel oplogModel) {
		if (recoder != null) {
			recoder.onRecoder(oplogModel);
		}
	}
	/**
	 * Business and content values are read in the annotation's order, and nulls are written as
	 * "none". For example, businessKeys {"code","name"} with values "A1" and null give the
	 * business key "A1,none".
	 */
	protected <T extends BaseQueryModel> OpLogModel initModel(ServiceSession session, BeanWrapper wrapper,
			OpLog opLog) {
		OpLogModel response = new OpLogModel();
		String[] businessKeys = opLog.businessKeys();
		String[] contentKeys = opLog.contentKeys();

		// idKey, businessKeys and contentKeys must name readable properties of the wrapped bean,
		// or BeanWrapper throws.
		Long tableKey = TypeUtils.castToLong(wrapper.getPropertyValue(opLog.idKey()));
		
		List<Object> keyList = new ArrayList<>();
		for (String fieldName : businessKeys) {
			Object value = wrapper.getPropertyValue(fieldName);
			keyList.add(value);
		}
		List<Object> contentList = new ArrayList<>();
		for (String fieldName : contentKeys) {
			Object value = wrapper.getPropertyValue(fieldName);
			contentList.add(value);
		}
		
		response.setOpId(snowFlake.nextId());
		response.setTableKey(tableKey);
		
		//记录操作员
		response.setOperator(session.getUser_code());
		
		response.setOperatDate(new Date());
		
		// If the lookup returns null, the concatenation stores the text "null" as the module code.
		String moduleCode =  StaticVariable.get("context.moduleCode")+"";
		response.setModuleCode(moduleCode);
		
		
		response.setCompanyCode(session.getErpCode());
		
		//记录商家编码
		response.setMarketCode(session.getShop_code());
		
		String terminalCode = "";
		// The terminal property is found case-insensitively through getValue; an empty
		// terminalName leaves the terminal code as "".
		if(StringUtils.isEmpty(opLog.terminalName())==false) {
			terminalCode = getValue(wrapper,opLog.terminalName(),"");			  
		}	
		response.setTerminalCode(terminalCode);
		response.setBusinessKey(Joiner.on(",").useForNull("none").join(keyList));
		response.setNContent(Joiner.on(",").useForNull("none").join(contentList));		
		return response;
	}



	/**
	 * Returns defaultValue only when the map is null or lacks the key; a key mapped to null
	 * returns null. The cast is unchecked, so a wrong T fails at the caller's use site.
	 */
	protected <T> T getValue(Map<String, Object> source,String keyName,T defaultValue) {
		if (source == null) {
			return  defaultValue;
		}
		if (source.containsKey(keyName)==false) {
			return defaultValue;
		}
		return (T)source.get(keyName);

	}	
	/**
	 * Scans the property descriptors for the first name equal to keyName ignoring case and reads
	 * that property. For example, "TERMINALNO" matches "terminalNo". With no match it returns
	 * defaultValue instead of throwing.
	 */
	protected <T> T getValue(BeanWrapper source,String keyName,T defaultValue) {
		if (source == null) {
			return  defaultValue;
		}
		PropertyDescriptor[] props = source.getPropertyDescriptors();
		for (PropertyDescriptor prop : props) {
			if (prop.getName().equalsIgnoreCase(keyName)) {
				return (T)source.getPropertyValue(prop.getName()); 
			}
		}
		return defaultValue;
	}	

	protected void onInsert(ServiceSession session, BeanWrapper wrapper, OpLog opLog) {
		OpLogModel oplogModel = initModel(session, wrapper, opLog);
		oplogModel.setOperType("增加");
		onRecoder(oplogModel);
	}

	/**
	 * initModel runs on the old bean, so tableKey and opId come from it. The business key and both
	 * contents set by initModel are then overwritten below.
	 */
	protected void onUpdate(ServiceSession session, BeanWrapper oWrapper, BeanWrapper nWrapper, OpLog opLog) {
		OpLogModel oplogModel = initModel(session, oWrapper, opLog);
		oplogModel.setOperType("修改");		
		// Only fields declared directly on the wrapped class are searched, so an inherited
		// property keeps its raw name as its label.
		Field[] fields = oWrapper.getWrappedClass().getDeclaredFields();
		
		String[] businessKeys = opLog.businessKeys();
		String[] contentKeys = opLog.contentKeys();
		
		List<Object> keyList = new ArrayList<>();
		for (String fieldName : businessKeys) {
			String fieldMemo = fieldName;
			List<Field> fieldsfilter = Arrays.stream(fields).filter(e -> {
				return fieldName.equals(e.getName());
		    }).collect(Collectors.toList());  
			// A non-empty ModelProperty note replaces the property name as the label.
			if(org.springframework.util.StringUtils.isEmpty(fieldsfilter)==false && fieldsfilter.size()>0) {
				if(fieldsfilter.get(0).isAnnotationPresent(ModelProperty.class)) {
					ModelProperty modelProperty = fieldsfilter.get(0).getAnnotation(ModelProperty.class);
					if(org.springframework.util.StringUtils.isEmpty(modelProperty.note())==false) {
						fieldMemo = modelProperty.note();
					}
				}
			}			

			// A property missing from either bean is shown as "none".
			Object newValue = getValue(nWrapper,fieldName,"none");
			Object oldValue = getValue(oWrapper,fieldName,"none");
			// For example, label "Price", old value 10 and new value 12 give "Price:10 -> 12".
			String keyValue = String.format("%1$s:%2$s -> %3$s",fieldMemo,TypeUtils.castToString(oldValue),TypeUtils.castToString(newValue));
			keyList.add(keyValue);
		}
		
		List<Object> oContentList = new ArrayList<>();
		List<Object> nContentList = new ArrayList<>();
		for (String fieldName : contentKeys) {
			String fieldMemo = fieldName;
			List<Field> fieldsfilter = Arrays.stream(fields).filter(e -> {
				return fieldName.equals(e.getName());
		    }).collect(Collectors.toList());  
			if(org.springframework.util.StringUtils.isEmpty(fieldsfilter)==false && fieldsfilter.size()>0) {
				if(fieldsfilter.get(0).isAnnotationPresent(ModelProperty.class)) {
					ModelProperty modelProperty = fieldsfilter.get(0).getAnnotation(ModelProperty.class);
					if(org.springframework.util.StringUtils.isEmpty(modelProperty.note())==false) {
						fieldMemo = modelProperty.note();
					}
				}
			}			
						
			// Here a content key missing from the new bean falls back to null, while a key missing
			// from the old bean falls back to "none".
			Object newValue = getValue(nWrapper,fieldName,null);
			Object oldValue = getValue(oWrapper,fieldName,"none");
			String oContentValue = String.format("%1$s:%2$s",fieldMemo,TypeUtils.castToString(oldValue));
			String nContentValue = String.format("%1$s:%2$s",fieldMemo,TypeUtils.castToString(newValue));
			// Old and new content lists stay aligned by index, one entry per content key.
			oContentList.add(oContentValue);
			nContentList.add(nContentValue);
		}		
		oplogModel.setBusinessKey(Joiner.on(",").useForNull("none").join(keyList));
		oplogModel.setOContent(Joiner.on(",").useForNull("none").join(oContentList));
		oplogModel.setNContent(Joiner.on(",").useForNull("none").join(nContentList));	
		onRecoder(oplogModel);
	}

	/**
	 * Only the old bean exists for a delete, so the business key is "label:value" with no arrow.
	 * The whole old content goes to OContent, and NContent is cleared to null.
	 */
	protected void onDelete(ServiceSession session, BeanWrapper wrapper, OpLog opLog) {
		OpLogModel oplogModel = initModel(session, wrapper, opLog);
		oplogModel.setOperType("删除");
		Field[] fields = wrapper.getWrappedClass().getDeclaredFields();
		String[] businessKeys = opLog.businessKeys();
		String[] contentKeys = opLog.contentKeys();
		List<Object> keyList = new ArrayList<>();
		for (String fieldName : businessKeys) {
			String fieldMemo = fieldName;
			List<Field> fieldsfilter = Arrays.stream(fields).filter(e -> {
				return fieldName.equals(e.getName());
		    }).collect(Collectors.toList());  
			if(org.springframework.util.StringUtils.isEmpty(fieldsfilter)==false && fieldsfilter.size()>0) {
				if(fieldsfilter.get(0).isAnnotationPresent(ModelProperty.class)) {
					ModelProperty modelProperty = fieldsfilter.get(0).getAnnotation(ModelProperty.class);
					if(org.springframework.util.StringUtils.isEmpty(modelProperty.note())==false) {
						fieldMemo = modelProperty.note();
					}
				}
			}	
			Object oldValue = getValue(wrapper,fieldName,"none");
			String keyValue = String.format("%1$s:%2$s",fieldMemo,TypeUtils.castToString(oldValue));
			keyList.add(keyValue);
		}
		List<Object> contentList = new ArrayList<>();
		for (String fieldName : contentKeys) {
			String fieldMemo = fieldName;
			List<Field> fieldsfilter = Arrays.stream(fields).filter(e -> {
				return fieldName.equals(e.getName());
		    }).collect(Collectors.toList());  
			if(org.springframework.util.StringUtils.isEmpty(fieldsfilter)==false && fieldsfilter.size()>0) {
				if(fieldsfilter.get(0).isAnnotationPresent(ModelProperty.class)) {
					ModelProperty modelProperty = fieldsfilter.get(0).getAnnotation(ModelProperty.class);
					if(org.springframework.util.StringUtils.isEmpty(modelProperty.note())==false) {
						fieldMemo = modelProperty.note();
					}
				}
			}		
			Object oldValue = getValue(wrapper,fieldName,"none");
			String contentValue = String.format("%1$s:%2$s",fieldMemo,TypeUtils.castToString(oldValue));
			contentList.add(contentValue);
		}		
		oplogModel.setBusinessKey(Joiner.on(",").useForNull("none").join(keyList));
		oplogModel.setNContent(null); 
		oplogModel.setOContent(Joiner.on(",").useForNull("none").join(contentList));
		onRecoder(oplogModel);
	}

	/**
	 * For Delete the annotated class comes from oModel, otherwise from nModel, so that model must
	 * be non-null for the given flag.
	 */
	@Override
	public <T> void logger(ServiceSession session, T oModel, T nModel,OperationFlag flag) {
		Class<T> opClass = null;
		if (flag.equals(OperationFlag.Delete)) {
			opClass = (Class<T>)oModel.getClass();
		}else {
			opClass = (Class<T>)nModel.getClass();
		}
		// Without the annotation, or with required false, nothing is recorded.
		if (opClass.isAnnotationPresent(OpLog.class)) {
			OpLog opLog = opClass.getAnnotation(OpLog.class);
			if (opLog.required()) {
				BeanWrapperImpl oBeanWrapper= null;
				BeanWrapperImpl nBeanWrapper= null;
				if (flag.equals(OperationFlag.Delete)) {
					oBeanWrapper = new BeanWrapperImpl(oModel);
				}else if (flag.equals(OperationFlag.Insert)) {
					nBeanWrapper = new BeanWrapperImpl(nModel);
				}else {
					oBeanWrapper = new BeanWrapperImpl(oModel);
					nBeanWrapper = new BeanWrapperImpl(nModel);
				}
				// A flag other than Insert, Update or Delete still builds both wrappers in the
				// branch above, but nothing is dispatched and no record is written.
				if (OperationFlag.Insert.equals(flag)) {
					onInsert(session, nBeanWrapper, opLog);
				}else if (OperationFlag.Update.equals(flag)) {
					onUpdate(session, oBeanWrapper, nBeanWrapper, opLog);
				}else if (OperationFlag.Delete.equals(flag)) {
					onDelete(session, oBeanWrapper, opLog);
				}
			}
		}		
	}

	/**
	 * A null JSONObject becomes a null model. Any exception from the conversion, from building the
	 * record or from the recorder is logged here and not rethrown.
	 */
	@Override
	public <T> void logger(ServiceSession session, JSONObject oModel, JSONObject nModel, Class<T> classT, OperationFlag flag) {
		try {
			T oModelT = null;
			if (oModel !=null) {
				oModelT = JSON.toJavaObject(oModel, classT);	
			}
			T nModelT = null;
			if (nModel !=null) {
				nModelT = JSON.toJavaObject(nModel, classT);
			}
			this.logger(session, oModelT, nModelT, flag);			
		}catch(Exception e) {
			log.error("记录操作日志异常:{}", e.getMessage(), e);
		}
		

		
	}






}
