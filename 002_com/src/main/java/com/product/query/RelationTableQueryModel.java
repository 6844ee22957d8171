/*
 * Extends TableQueryModel to turn a model object's fields into SQL WHERE fragments. In onWhere, a
 * field expression with a like, in, not in or between operator before a literal [value] gets that
 * placeholder replaced by the converted value. A field with no expression but a ModelProperty
 * annotation is rendered by the static builder registered in normalMap for its query type.
 * Everything else is handled by the parent class. isTransient adds the paging and projection keys,
 * and fields marked KeepTransient, to what the parent excludes. toJavaObjectList converts result
 * rows to entity objects while keeping a PageHelper Page wrapper.
 */
package com.product.query;

import com.alibaba.fastjson.parser.ParserConfig;
import com.github.pagehelper.Page;
import com.google.common.base.Splitter;
import com.product.util.BeanUtils;
import com.product.util.TypeUtils;
import com.dorritor.core.annotation.KeepTransient;
import com.dorritor.core.annotation.ModelProperty;
import com.dorritor.core.enums.QueryUsed;
import com.dorritor.core.sensor.query.builder.TableQueryModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelationTableQueryModel extends TableQueryModel {

	private static final Logger log = LoggerFactory.getLogger(RelationTableQueryModel.class);

	/**
	 * The operator must be preceded by whitespace and followed by whitespace and the literal
	 * [value], matched case-insensitively; find() allows text after the placeholder. For example,
	 * "t.code in [value]" captures "in".
	 */
	private final Pattern pattern = Pattern.compile(".*\\s(?<operator>like|in|not\\s+in|between)\\s+\\[value\\]", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

	private final String SQL_SELECT = "mybatis.sql.select";
	/**
	 * Split in the constructor into the names isTransient always reports as transient.
	 */
	private final String TRANSIENTS = "fields,order_direction,page_no,page_size";

	/**
	 * The fuzzy flags are forwarded to onValueConvert, which produces the operand placed after
	 * "like".
	 */
	public static String toUseLikeValue(String fieldName, Object value, Boolean prefixFuzzy, Boolean suffixFuzzy) {
		QueryUsedFunction<String, Object, Boolean, Boolean, String> function = (colName, colValue, prefix, suffix) -> {
			Map.Entry<Boolean, String> responseEntry = TableQueryModel.onValueConvert(value, null, ",", prefix, suffix);
			return String.format("%1$s like %2$s", fieldName, responseEntry.getValue());
		};
		return function.apply(fieldName, value, prefixFuzzy, suffixFuzzy);
	}

	/**
	 * Passes "," as both separators to onValueConvert and wraps the result in parentheses; the
	 * fuzzy flags are not used.
	 */
	public static String toUseInValue(String fieldName, Object value, Boolean prefixFuzzy, Boolean suffixFuzzy) {
		QueryUsedFunction<String, Object, Boolean, Boolean, String> function = (colName, colValue, prefix, suffix) -> {
			Map.Entry<Boolean, String> responseEntry = TableQueryModel.onValueConvert(value, ",", ",", false, false);
			return String.format("%1$s in (%2$s)", fieldName, responseEntry.getValue());
		};
		return function.apply(fieldName, value, prefixFuzzy, suffixFuzzy);
	}

	/**
	 * The boolean key returned by onValueConvert chooses the form. When it is true, the operands
	 * joined with " AND " follow between; otherwise the single operand is compared with =.
	 */
	public static String toUseBetweenValue(String fieldName, Object value, Boolean prefixFuzzy, Boolean suffixFuzzy) {
		QueryUsedFunction<String, Object, Boolean, Boolean, String> function = (colName, colValue, prefix, suffix) -> {
			Map.Entry<Boolean, String> responseEntry = TableQueryModel.onValueConvert(value, ",", " AND ", false, false);
			if (responseEntry.getKey()) {
				return String.format("%1$s between %2$s", fieldName, responseEntry.getValue());
			} else {
				return String.format("%1$s = %2$s", fieldName, responseEntry.getValue());
			}
		};
		return function.apply(fieldName, value, prefixFuzzy, suffixFuzzy);
	}

	/**
	 * The value and flags are ignored; only the column name appears in the result.
	 */
	public static String toUseIsNullValue(String fieldName, Object value, Boolean prefixFuzzy, Boolean suffixFuzzy) {
		QueryUsedFunction<String, Object, Boolean, Boolean, String> function = (colName, colValue, prefix, suffix) -> {
			return String.format("%1$s is null", fieldName);
		};
		return function.apply(fieldName, value, prefixFuzzy, suffixFuzzy);
	}

	public static String toUseNotNullValue(String fieldName, Object value, Boolean prefixFuzzy, Boolean suffixFuzzy) {
		QueryUsedFunction<String, Object, Boolean, Boolean, String> function = (colName, colValue, prefix, suffix) -> {
			return String.format("%1$s is not null", fieldName);
		};
		return function.apply(fieldName, value, prefixFuzzy, suffixFuzzy);
	}

	/**
	 * The comparison builders all request "','" as the join separator and no fuzzy matching, then
	 * place the converted operand after the operator.
	 */
	public static String toUseGreaterThanValue(String fieldName, Object value, Boolean prefixFuzzy, Boolean suffixFuzzy) {
		QueryUsedFunction<String, Object, Boolean, Boolean, String> function = (colName, colValue, prefix, suffix) -> {
			Map.Entry<Boolean, String> responseEntry = TableQueryModel.onValueConvert(value, ",", "','", false, false);
			return String.format("%1$s > %2$s", fieldName, responseEntry.getValue());
		};
		return function.apply(fieldName, value, prefixFuzzy, suffixFuzzy);
	}

	public static String toUseGreaterThanEqualValue(String fieldName, Object value, Boolean prefixFuzzy, Boolean suffixFuzzy) {
		QueryUsedFunction<String, Object, Boolean, Boolean, String> function = (colName, colValue, prefix, suffix) -> {
			Map.Entry<Boolean, String> responseEntry = TableQueryModel.onValueConvert(value, ",", "','", false, false);
			return String.format("%1$s >= %2$s", fieldName, responseEntry.getValue());
		};
		return function.apply(fieldName, value, prefixFuzzy, suffixFuzzy);
	}

	public static String toUseLessThanValue(String fieldName, Object value, Boolean prefixFuzzy, Boolean suffixFuzzy) {
		QueryUsedFunction<String, Object, Boolean, Boolean, String> function = (colName, colValue, prefix, suffix) -> {
			Map.Entry<Boolean, String> responseEntry = TableQueryModel.onValueConvert(value, ",", "','", false, false);
			return String.format("%1$s < %2$s", fieldName, responseEntry.getValue());
		};
		return function.apply(fieldName, value, prefixFuzzy, suffixFuzzy);
	}

	public static String toUseLessThanEqualValue(String fieldName, Object value, Boolean prefixFuzzy, Boolean suffixFuzzy) {
		QueryUsedFunction<String, Object, Boolean, Boolean, String> function = (colName, colValue, prefix, suffix) -> {
			Map.Entry<Boolean, String> responseEntry = TableQueryModel.onValueConvert(value, ",", "','", false, false);
			return String.format("%1$s <= %2$s", fieldName, responseEntry.getValue());
		};
		return function.apply(fieldName, value, prefixFuzzy, suffixFuzzy);
	}

	/**
	 * Maps each supported QueryUsed type to its static builder; a query type without an entry
	 * falls through to the parent's onWhere.
	 */
	private Map<QueryUsed, QueryUsedFunction<String, Object, Boolean, Boolean, String>> normalMap;

	private Boolean prefixFuzzy;
	private Boolean suffixFuzzy;

	private Set<String> transientSet;

	/**
	 * Defaults to prefixFuzzy false and suffixFuzzy true, which onWhere passes to every like
	 * conversion.
	 */
	public RelationTableQueryModel() {
		this(false, true);
	}

	public RelationTableQueryModel(Boolean prefixFuzzy, Boolean suffixFuzzy) {
		this.prefixFuzzy = prefixFuzzy;
		this.suffixFuzzy = suffixFuzzy;
		normalMap = new HashMap<>();
		normalMap.put(QueryUsed.UseLike, RelationTableQueryModel::toUseLikeValue);
		normalMap.put(QueryUsed.UseIn, RelationTableQueryModel::toUseInValue);
		normalMap.put(QueryUsed.UseBetween, RelationTableQueryModel::toUseBetweenValue);
		normalMap.put(QueryUsed.UseIsNull, RelationTableQueryModel::toUseIsNullValue);
		normalMap.put(QueryUsed.UseNotNull, RelationTableQueryModel::toUseNotNullValue);
		normalMap.put(QueryUsed.UseGreaterThan, RelationTableQueryModel::toUseGreaterThanValue);
		normalMap.put(QueryUsed.UseGreaterThanEqual, RelationTableQueryModel::toUseGreaterThanEqualValue);
		normalMap.put(QueryUsed.UseLessThan, RelationTableQueryModel::toUseLessThanValue);
		normalMap.put(QueryUsed.UseLessThanEqual, RelationTableQueryModel::toUseLessThanEqualValue);

		// Splitting TRANSIENTS yields fields, order_direction, page_no and page_size.
		transientSet = new HashSet<>();
		Splitter splitter = Splitter.on(",");
		Iterable<String> iterable = splitter.split(TRANSIENTS);
		for (String item : iterable) {
			transientSet.add(item);
		}
	}

	@Override
	protected boolean isTransient(Object model, Field field, String fieldName) {
		boolean isTransient = super.isTransient(model, field, fieldName);
		if (isTransient) {
			return true;
		}
		if (transientSet.contains(fieldName)) {
			return true;
		}
		if (field.isAnnotationPresent(KeepTransient.class)) {
			return true;
		}
		return false;
	}

	protected String onParseExpression(String fieldExpr) {
		List<String> tokenList = new ArrayList<>();
		StringTokenizer tokenizer = new StringTokenizer(fieldExpr);
		while (tokenizer.hasMoreElements()) {
			tokenList.add(tokenizer.nextToken());
		}
		return "";
	}

	@Override
	protected String onWhere(Object target, Field field, String fieldName, String fieldExpr, Object value) {
		// This annotation route is taken only when the field has no expression.
		if (StringUtils.isEmpty(fieldExpr)) {
			if (field.isAnnotationPresent(ModelProperty.class)) {
				ModelProperty modelProperty = field.getAnnotation(ModelProperty.class);
				if (normalMap.containsKey(modelProperty.queryType())) {
					QueryUsedFunction<String, Object, Boolean, Boolean, String> function = normalMap.get(modelProperty.queryType());
					// When paramsField is set, the value is read by reflection from that other
					// field of the target instead of this field's own value. Any exception while
					// reading it is logged and rethrown as UnsupportedOperationException.
					if (!StringUtils.isEmpty(modelProperty.paramsField())) {
						Field paramsField = super.getField(target.getClass(), modelProperty.paramsField());
						try {
							paramsField.setAccessible(true);
							value = paramsField.get(target);
						} catch (Exception e) {
							String errorMsg = String.format("模型 %1$s 配置标注指定参数字段 %2$s 不正确", target.getClass().getName(), modelProperty.paramsField());
							log.error(errorMsg, e);
							throw new UnsupportedOperationException(errorMsg);
						}
						return function.apply(fieldName, value, prefixFuzzy, suffixFuzzy);
					} else {
						return function.apply(fieldName, value, prefixFuzzy, suffixFuzzy);
					}
				}
			}
		} else {
			// This expression route replaces the [value] placeholder textually and keeps the rest
			// of the expression as written.
			Matcher matcher = pattern.matcher(fieldExpr);
			if (matcher.find()) {
				String operator = matcher.group("operator");
				if ("like".equalsIgnoreCase(operator)) {
					Map.Entry<Boolean, String> responseEntry = TableQueryModel.onValueConvert(value, null, ",", prefixFuzzy, suffixFuzzy);
					return fieldExpr.replace("[value]", responseEntry.getValue());
				} else if ("in".equalsIgnoreCase(operator)) {
					Map.Entry<Boolean, String> responseEntry = TableQueryModel.onValueConvert(value, ",", ",", false, false);
					// The converted items are wrapped in parentheses, so "t.code in [value]"
					// becomes "t.code in (" followed by the items and ")".
					return fieldExpr.replace("[value]", String.format("(%1$s)", responseEntry.getValue()));
				} else if ("between".equalsIgnoreCase(operator)) {
					Map.Entry<Boolean, String> responseEntry = TableQueryModel.onValueConvert(value, ",", " AND ", false, false);
					// If the key is true, the joined range replaces the placeholder. Otherwise the
					// single operand is repeated as " v AND v", so the between matches that one
					// value.
					if (responseEntry.getKey()) {
						return fieldExpr.replace("[value]", responseEntry.getValue());
					} else {
						return fieldExpr.replace("[value]", String.format(" %1$s AND %1$s", responseEntry.getValue()));
					}
				} else if ("not#in".equalsIgnoreCase(operator.replaceAll("\\s+", "#"))) {
					Map.Entry<Boolean, String> responseEntry = TableQueryModel.onValueConvert(value, ",", ",", false, false);
					return fieldExpr.replace("[value]", String.format("(%1$s)", responseEntry.getValue()));
				}
			}
		}

		// Reached when neither an annotation builder nor an expression operator applied.
		return super.onWhere(target, field, fieldName, fieldExpr, value);
	}

	private String convertCharsetSQL(String sql, String charset) {
		if (StringUtils.isEmpty(charset)) {
			return sql;
		}
		try {
			return new String(sql.getBytes("GBK"), charset);
		} catch (Exception ex) {
			return sql;
		}
	}

	private <T> T toJavaObject(Object obj, Class<T> entityClass) {
		// Conversion uses the global fastjson parser configuration.
		return TypeUtils.cast(obj, entityClass, ParserConfig.getGlobalInstance());
	}

	/**
	 * For a PageHelper Page, the source page's properties are copied to a new Page before the
	 * converted elements are added, so the result stays a Page. Any other list becomes a plain
	 * ArrayList; element order is kept in both cases.
	 */
	public <T> List<T> toJavaObjectList(List<?> objlist, Class<T> entityClass) {
		if (objlist instanceof Page<?>) {
			Page<?> page = (Page<?>) objlist;
			Page<T> list = new Page<T>();
			BeanUtils.copyProperties(page, list);
			for (Object obj : objlist) {
				list.add(toJavaObject(obj, entityClass));
			}
			return list;
		} else {
			List<T> list = new ArrayList<T>();
			for (Object obj : objlist) {
				list.add(toJavaObject(obj, entityClass));
			}
			return list;
		}
	}

}
