/*
 * Runs list queries against a relational database by building a Spring Data MongoDB Query from a
 * JSON parameter set and then turning it into SQL. The JSON-based query hands the parameters and
 * the control-key map to the converter to obtain Criteria, then has initPageSort validate and
 * apply projection, paging and sort. It then merges the Criteria into the Query and passes the
 * result to the Query-based overload. That overload has QuerySelectBeanExtractor produce SQL text,
 * and JdbcTemplate maps each row to the bean class by property name. Both queryFirst variants
 * reuse these paths and return the first row or null.
 */
package com.product.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.product.exception.ServiceRuntimeException;
import com.product.model.BeanConstant;
import com.product.model.ServiceSession;
import com.product.service.QueryConvertHandler;
import com.product.storage.parser.QuerySelectBeanExtractor;
import com.product.storage.parser.QuerySelectExtractor;
import com.product.util.MapAs;
import com.dorritor.core.component.BaseComponent;
import com.dorritor.core.component.CustomQueryConvert;
import com.dorritor.core.util.I18nUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

public class JdbcTemplateQuery implements TemplateQuery {

	private static final Logger log = LoggerFactory.getLogger(JdbcTemplateQuery.class);

	private JdbcTemplate jdbcTemplate;
	private QueryConvertHandler convert;
	private Map<String, Integer> identifyMap;

	/**
	 * Called only from the constructor, so each instance has its own converter and control-key map
	 * before any query runs.
	 */
	private void init() {
		identifyMap = MapAs.of("fields", 1, "order_direction", 1, "order_field", 1, "page_no", 1, "page_size", 1);
		convert = new CustomQueryConvert();
	}

	/**
	 * The constructor is private, so this factory is the only way to obtain an instance.
	 */
	public static TemplateQuery with(JdbcTemplate jdbcTemplate) {
		return new JdbcTemplateQuery(jdbcTemplate);
	}

	private JdbcTemplateQuery(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
		this.init();
	}

	/**
	 * Names are checked against the fields declared directly on clazz; getDeclaredFields does not
	 * include inherited fields. Callers treat any entry left in returnSet as an invalid name and
	 * throw.
	 */
	private <T> String[] checkFields(String[] paramFields, Set<String> returnSet, Class<T> clazz) {
		Field[] modelFields = clazz.getDeclaredFields(); // 当前类
		return BaseComponent.checkFields(paramFields, returnSet, modelFields);
	}

	/**
	 * page_no is 1-based in the parameters while PageRequest is 0-based, hence the minus one. For
	 * example, page_no 3 with page_size 20 becomes PageRequest.of(2, 20), and a page_no of 0 or
	 * less is clamped to the first page.
	 */
	private <T> void initPage(Query query, JSONObject paramsObject) {

		Integer pageno = BeanConstant.QueryPage.DEFAULT_PAGENO;
		Integer pageSize = BeanConstant.QueryPage.DEFAULT_PAGESIZE;
		if (paramsObject.containsKey("page_no")) {
			pageno = paramsObject.getInteger("page_no") - 1;
		}
		if (paramsObject.containsKey("page_size")) {
			pageSize = paramsObject.getInteger("page_size");
		}
		if (pageno < 0) {
			pageno = 0;
		}
		query.with(PageRequest.of(pageno, pageSize));
	}

	/**
	 * Fields and directions are paired by position, and fields beyond the last direction get
	 * Sort's default ascending order. For example, order_field "name, age, id" with
	 * order_direction "desc,asc" gives name DESC, age ASC, id ASC. A direction other than asc or
	 * desc makes Sort.Direction.fromString throw.
	 */
	private <T> void initSort(Query query, JSONObject paramsObject) {
		Sort order = null;
		if (paramsObject.containsKey("order_field") && !StringUtils.isEmpty(paramsObject.get("order_field"))) {
			if (paramsObject.containsKey("order_direction") && !StringUtils.isEmpty(paramsObject.get("order_direction"))) {
				String[] dirs = paramsObject.getString("order_direction").split(",");
				String[] flds = paramsObject.getString("order_field").split(",");
				List<Sort.Order> lst = new ArrayList<>();
				for (int i = 0; i < flds.length; i++) {
					if (i < dirs.length) {
						lst.add(new Sort.Order(Sort.Direction.fromString(dirs[i].trim()), flds[i].trim()));
					} else {
						lst.add(Sort.Order.by(flds[i].trim()));
					}
				}
				order = Sort.by(lst);
			} else {
				// With no direction at all, every listed field sorts ascending.
				order = Sort.by(paramsObject.getString("order_field").split(","));
			}
		}
		if (order != null) {
			query.with(order);
		}
	}

	/**
	 * Projection and sort names are validated against the model class before paging or sorting is
	 * applied, so an unknown name fails with error 10006 instead of reaching the SQL.
	 */
	private <T> void initPageSort(ServiceSession session, Query query, JSONObject paramsObject, Class<T> clazz, Boolean isPage) {

		org.springframework.data.mongodb.core.query.Field flds = query.fields();
		if (paramsObject.containsKey("fields") && !StringUtils.isEmpty(paramsObject.get("fields"))) {
			String[] paramFields = paramsObject.getString("fields").split(",");
			// 当前模型中存在的自动
			Set<String> set = new HashSet<>();
			paramFields = checkFields(paramFields, set, clazz);
			if (set.size() > 0) {
				throw new ServiceRuntimeException("10006", I18nUtil.getMessage("10014", new Object[] { "fields", set.toArray() }, session.getLocale()));
			}
			for (int i = 0; i < paramFields.length; i++) {
				if (!StringUtils.isEmpty(paramFields[i].trim()))
					flds.include(paramFields[i].trim());
			}
		} else {
			// Without a fields parameter the projection falls back to "*".
			flds.include("*");
		}

		if (paramsObject.containsKey("order_field") && !StringUtils.isEmpty(paramsObject.get("order_field"))) {
			String[] orderFields = paramsObject.getString("order_field").split(",");
			for (int i = 0; i < orderFields.length; i++) {
				orderFields[i] = orderFields[i].trim();
			}
			Set<String> orderSet = new HashSet<>();
			// The result is discarded; this call only validates the names, and initSort re-reads
			// order_field itself.
			checkFields(orderFields, orderSet, clazz);
			if (orderSet.size() > 0) {
				throw new ServiceRuntimeException("10006", I18nUtil.getMessage("10014", new Object[] { "order_field", orderSet.toArray() }, session.getLocale()));
			}
		}

		if (isPage) {
			this.initPage(query, paramsObject);
		}
		// Sorting is applied even when isPage is false.
		this.initSort(query, paramsObject);
	}

	@Override
	public <T> List<T> query(ServiceSession session, JSONObject paramsObject, String collectionName, Class<T> clazz, Boolean isPage) {
		// The Criteria are built first; baseCreateQuery later combines them with the Query that
		// already carries projection, paging and sort.
		List<Criteria> criteriaList = convert.onConvert(paramsObject, identifyMap, clazz);
		Query query = new Query();
		this.initPageSort(session, query, paramsObject, clazz, isPage);
		query = convert.baseCreateQuery(query, criteriaList);
		log.debug("before:{} \r\nafter:{}", JSON.toJSONString(paramsObject), query.toString());
		return query(session, query, collectionName, clazz);
	}

	@Override
	public <T> List<T> query(ServiceSession session, JSONObject paramsObject, String collectionName, Class<T> clazz) {
		return query(session, paramsObject, collectionName, clazz, true);
	}

	@Override
	public <T> T queryFirst(ServiceSession session, JSONObject paramsObject, String collectionName, Class<T> clazz) {
		// The caller's JSONObject is mutated, and any paging it held is overwritten so that only a
		// first page of one row is requested.
		paramsObject.put("page_no", 1);
		paramsObject.put("page_size", 1);
		List<T> dataList = this.query(session, paramsObject, collectionName, clazz);
		Optional<T> responseOptional = dataList.stream().findFirst();
		if (responseOptional.isPresent()) {
			return responseOptional.get();
		}
		return null;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> List<T> query(ServiceSession session, Query query, String collectionName, Class<T> clazz) {
		// The extractor produces the SQL text from the Query. BeanPropertyRowMapper then fills a
		// new clazz instance per row by matching column names to properties.
		QuerySelectExtractor extractor = new QuerySelectBeanExtractor(collectionName, query, "", clazz);
		String querySQL = extractor.getQueryForSQL();
		return jdbcTemplate.<T>query(querySQL, new BeanPropertyRowMapper(clazz));
	}

	@Override
	public <T> T queryFirst(ServiceSession session, Query query, String collectionName, Class<T> clazz) {
		// Unlike the JSON variant, this one does not restrict the Query to one row, so the full
		// result is fetched and only its first element is kept.
		List<T> dataList = this.query(session, query, collectionName, clazz);
		Optional<T> responseOptional = dataList.stream().findFirst();
		if (responseOptional.isPresent()) {
			return responseOptional.get();
		}
		return null;
	}

}
