/*
 * Turns a JSON parameter object into Spring Data MongoDB Criteria and merges them into a Query.
 * onConvert walks the top-level keys, drops those listed in keyMap or reported transient for the
 * entity class, and passes each one to recursionParse. recursionParse picks a condition from the
 * shape of the value: empty, an object of operators, an array, a comma string or a plain value.
 * $and and $or keys go through andOrParse and objectParse, which call back into recursionParse, so
 * conditions can nest to any depth. baseCreateQuery then ANDs the collected list into the Query.
 */
package com.dorritor.core.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.product.model.AbstractEntityBean;
import com.product.service.QueryConvertHandler;
import com.dorritor.core.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.util.StringUtils;

/**
 * <b><code>CustomQueryConvert</code></b>
 * [功能描述]自定义Json参数转换为查询条件
 */
public class CustomQueryConvert implements QueryConvertHandler {

    /**
     * Used only for plain string operands in rowParse's fallback branch. A key ending in code or
     * status returns false, and rowParse then adds no condition for it. The match is
     * case-sensitive: "orderstatus" gives false, but "orderStatus" gives true.
     */
    protected boolean isExactMatchKey(String key) {
        if (key.endsWith("code")) {
            return false;
        }
        if (key.endsWith("status")) {
            return false;
        }
        return true;
    }

    protected Object getObject(JSONObject paramsObject, String keyName) {
        return paramsObject.get(keyName);
    }

    /**
     * Normalises an operand for in, nin and all. A JSONArray or List is copied element by element
     * into a new array. Anything else is turned into text and split on commas, so "a,b,c" becomes
     * three strings and 5 becomes {"5"}.
     */
    protected Object[] getObject(Object value) {
        Object[] response = null;
        if (value instanceof JSONArray) {
            JSONArray ja = (JSONArray) value;
            response = new Object[ja.size()];
            for (int i = 0; i < ja.size(); i++) {
                Object obj = ja.get(i);
                response[i] = obj;
            }
        } else if (value instanceof List) {
            List<?> valueList = (List<?>) value;
            response = new Object[valueList.size()];
            for (int i = 0; i < valueList.size(); i++) {
                Object obj = valueList.get(i);
                response[i] = obj;
            }
        } else {
            response = value.toString().split(",");
        }
        return response;
    }

    // 行查询条件解析
    protected void rowParse(Criteria criteria, String keyName, JSONObject paramsObject) {
        // keyName here is an operator inside a field's object, such as "$gt" or ">" in
        // {"age":{">":18}}, and it is matched ignoring case. Each operator adds to the single
        // field Criteria passed in, so $gte and $lt on one field build a range.
        if ("$gt".equalsIgnoreCase(keyName) || ">".equalsIgnoreCase(keyName)) {
            criteria.gt(getObject(paramsObject, keyName));
        } else if ("$gte".equalsIgnoreCase(keyName) || ">=".equalsIgnoreCase(keyName)) {
            criteria.gte(getObject(paramsObject, keyName));
        } else if ("$lt".equalsIgnoreCase(keyName) || "<".equalsIgnoreCase(keyName)) {
            criteria.lt(getObject(paramsObject, keyName));
        } else if ("$lte".equalsIgnoreCase(keyName) || "<=".equalsIgnoreCase(keyName)) {
            criteria.lte(getObject(paramsObject, keyName));
        } else if ("$ne".equalsIgnoreCase(keyName) || "<>".equalsIgnoreCase(keyName) || "!=".equalsIgnoreCase(keyName)) {
            Object value = getObject(paramsObject, keyName);
            // The string "$null" (any case) means absence rather than literal text; for not-equal
            // it becomes exists(true).
            if (value instanceof String && "$null".equalsIgnoreCase(value.toString())) {
                criteria.exists(true);
            } else {
                criteria.ne(value);
            }
        } else if ("$is".equalsIgnoreCase(keyName) || "==".equalsIgnoreCase(keyName) || "=".equalsIgnoreCase(keyName)) {
            Object value = getObject(paramsObject, keyName);
            // For equality, "$null" becomes exists(false), which matches documents that lack the
            // field.
            if (value instanceof String && "$null".equalsIgnoreCase(value.toString())) {
                criteria.exists(false);
            } else {
                criteria.is(getObject(paramsObject, keyName));
            }
        } else if ("$in".equalsIgnoreCase(keyName) || "in".equalsIgnoreCase(keyName)) {
            criteria.in(getObject(getObject(paramsObject, keyName)));
        } else if ("$nin".equalsIgnoreCase(keyName) || "nin".equalsIgnoreCase(keyName)
            || "notin".equalsIgnoreCase(keyName)) {
            Object value = getObject(paramsObject, keyName);
            // $nin with "$null" is handled like $ne "$null" and requires the field to exist.
            if (value instanceof String && "$null".equalsIgnoreCase(value.toString())) {
                criteria.exists(true);
            } else {
                criteria.nin(getObject(getObject(paramsObject, keyName)));
            }
        } else if ("$all".equalsIgnoreCase(keyName) || "all".equalsIgnoreCase(keyName)) {
            criteria.all(getObject(getObject(paramsObject, keyName)));
        } else if ("$exists".equalsIgnoreCase(keyName)) {
            boolean exists = TypeUtils.castToBoolean(paramsObject.get(keyName));
            criteria.exists(exists);
        } else if ("$like".equalsIgnoreCase(keyName) || "like".equalsIgnoreCase(keyName)) {
            Object value = getObject(paramsObject, keyName);
            // A pattern without % gets one appended before it is used as a regex: "abc" becomes
            // "abc%".
            if (String.valueOf(value).indexOf("%") < 0) {
                criteria.regex(String.valueOf(value) + "%");
            } else {
                criteria.regex(String.valueOf(value));
            }
        } else {
            Object value = getObject(paramsObject, keyName);
            // An operator name not listed above is treated as a plain value. A non-empty string is
            // split on commas, so "a,b" becomes in(a,b) and "a" becomes is(a), unless
            // isExactMatchKey rejects the key. Non-string or empty values fall through to is.
            if (value instanceof String && !StringUtils.isEmpty(value)) {
                if (isExactMatchKey(keyName)) {
                    String[] ss = ((String) value).split(",");
                    if (ss.length > 1) {
                        criteria.in((Object[]) ss);
                    } else {
                        criteria.is(ss[0]);
                    }
                }
            } else {
                criteria.is(getObject(paramsObject, keyName));
            }
        }
    }

    protected List<Criteria> objectParse(JSONObject paramsObject) {
        // Each key of the object adds its conditions to a fresh list through recursionParse; the
        // caller decides whether they are ANDed or ORed.
        List<Criteria> criteriaList = new ArrayList<Criteria>();
        // 对一个对象下的所有属性进行解析
        Set<String> keySet = paramsObject.keySet();
        for (String keyName : keySet) {
            recursionParse(criteriaList, keyName, paramsObject.get(keyName));
        }
        return criteriaList;
    }

    // $and、$or 的联合解析
    protected List<Criteria> andOrParse(String keyName, Object keyValue) {
        List<Criteria> criteriaAndOrList = new ArrayList<Criteria>();
        // Spring's StringUtils.isEmpty is true for null or "", so a missing operand yields an
        // empty list instead of an error.
        if (!StringUtils.isEmpty(keyValue)) {
            if (keyValue instanceof JSONObject) { // 条件为一个 JSONObject，遍历所有字段和值
                JSONObject paramsObject = (JSONObject) keyValue;
                List<Criteria> criteriaList = objectParse(paramsObject);
                criteriaAndOrList.addAll(criteriaList);
            } else if (keyValue instanceof List) { // 条件为一个数组
                List<Object> paramsArray = (List<Object>) keyValue;
                for (int i = 0; i < paramsArray.size(); i++) {
                    // Each element is converted with JSON.toJSON and cast to JSONObject, and its
                    // fields are ANDed together. Under $or, [{a:1,b:2},{c:3}] therefore means (a=1
                    // AND b=2) OR c=3.
                    JSONObject paramsObject = (JSONObject) JSON.toJSON(paramsArray.get(i));
                    List<Criteria> criteriaList = objectParse(paramsObject);
                    if (criteriaList.size() > 1) { // 数组中一个元素的各字段为 and 关系
                        criteriaAndOrList.add(new Criteria().andOperator(criteriaList.toArray(new Criteria[criteriaList.size()])));
                    } else {
                        criteriaAndOrList.addAll(criteriaList);
                    }
                }
            } else { // 其它格式
                // Any other operand shape, such as a number or a string, stops parsing with
                // localized message 10015 naming the key and its JSON text.
                throw new RuntimeException(I18nUtil.getMessage("10015",
                    new Object[]{keyName, JSON.toJSONString(keyValue)}));
            }
        }
        return criteriaAndOrList;
    }

    // $and 的解析
    protected List<Criteria> andParse(String keyName, Object keyValue) {
        // Rejects any other key with message 10016, which names the expected key and the given
        // one.
        if (!"$and".equalsIgnoreCase(keyName)) {
            throw new RuntimeException(I18nUtil.getMessage("10016", new Object[]{"$and", keyName}));
        }
        // The list is returned flat, so recursionParse adds its entries straight to the outer
        // list, where baseCreateQuery ANDs them with the rest.
        return andOrParse(keyName, keyValue);
    }

    // $or 的解析
    protected Criteria orParse(String keyName, Object keyValue) {
        if (!"$or".equalsIgnoreCase(keyName)) {
            throw new RuntimeException(I18nUtil.getMessage("10016", new Object[]{"$or", keyName}));
        }
        List<Criteria> criteriaList = andOrParse(keyName, keyValue);
        // An empty $or yields null instead of an orOperator with no members, and recursionParse
        // then adds nothing.
        if (criteriaList.size() > 0) {
            Criteria criteria = new Criteria();
            criteria.orOperator(criteriaList.toArray(new Criteria[criteriaList.size()]));
            return criteria;
        }
        return null;
    }

    /**
     * Appends the conditions for one key, choosing by the value in this order: a logical key, an
     * empty value, an object of operators, a JSONArray, an ArrayList, a Java array, another List,
     * a comma string, and finally plain equality.
     */
    protected void recursionParse(List<Criteria> criteriaList, String keyName, Object keyValue) {
        if ("$and".equalsIgnoreCase(keyName)) { // $and 的解析
            List<Criteria> criteriaAndList = andParse(keyName, keyValue);
            criteriaList.addAll(criteriaAndList);
        } else if ("$or".equalsIgnoreCase(keyName)) { // $or 的解析
            Criteria criteria = orParse(keyName, keyValue);
            if (criteria != null) {
                criteriaList.add(criteria);
            }
        } else if (StringUtils.isEmpty(keyValue)
            || (keyValue instanceof String && "$null".equalsIgnoreCase(keyValue.toString()))) { // 值为 null、空字符串或 $null
                // null, "" or "$null" matches a field that is missing or empty, e.g. {"remark":""}
                // becomes $or[{remark:{$exists:false}},{remark:""}].
                Criteria criteria = new Criteria().orOperator(Criteria.where(keyName).exists(false),
                    Criteria.where(keyName).is(""));
                criteriaList.add(criteria);
            } else if (keyValue instanceof JSONObject || keyValue instanceof Map) {
                if (keyValue instanceof Map) {
                    // A plain Map is converted with JSONObject.toJSON so that the JSONObject cast
                    // below succeeds.
                    keyValue = JSONObject.toJSON(keyValue);
                }
                Criteria criteria = null;
                JSONObject paramsObject = (JSONObject) keyValue;
                Set<String> keySet = paramsObject.keySet();
                for (String itemName : keySet) {
                    if ("$and".equalsIgnoreCase(keyName)) {
                        recursionParse(criteriaList, keyName, keyValue);
                    } else if ("$or".equalsIgnoreCase(keyName)) {
                        recursionParse(criteriaList, keyName, keyValue);
                    } else {
                        // One Criteria per field is created on the first operator and added to the
                        // list before it is filled. As a result, {"age":{"$gte":18,"$lt":60}}
                        // yields a single age condition with both bounds.
                        if (criteria == null) {
                            criteria = Criteria.where(keyName);
                            criteriaList.add(criteria);
                        }
                        rowParse(criteria, itemName, paramsObject);
                    }
                }
            } else if (keyValue instanceof JSONArray) {
                JSONArray array = (JSONArray) keyValue;
                // An array that holds any JSONObject is read as a list of condition objects. Each
                // object's keys are recursed as if they were top-level, keyName itself is not
                // used, and non-object elements are skipped.
                if (checkChildJSONObject(array)) {
                    for (int i = 0; i < array.size(); i++) {
                        Object oo = array.get(i);
                        if (oo instanceof JSONObject) {
                            JSONObject paramsObject = (JSONObject) oo;
                            Set<String> keySet = paramsObject.keySet();
                            for (String itemName : keySet) {
                                recursionParse(criteriaList, itemName, getObject(paramsObject, itemName));
                            }
                        }
                    }
                } else if (array.size() > 0) {
                    Criteria criteria = Criteria.where(keyName).in(array);
                    criteriaList.add(criteria);
                }
            } else if (keyValue instanceof ArrayList) {
                ArrayList al = (ArrayList) keyValue;
                if (al.size() > 0) {
                    Criteria criteria = Criteria.where(keyName).in(al);
                    criteriaList.add(criteria);
                }
            } else if (keyValue.getClass().isArray()) {
                // A Java array such as int[] is turned into a JSONArray through its JSON text
                // before it is used in in.
                JSONArray array = JSONArray.parseArray(JSONObject.toJSONString(keyValue));
                if (array.size() > 0) {
                    Criteria criteria = Criteria.where(keyName).in(array);
                    criteriaList.add(criteria);
                }
            } else if (keyValue instanceof List) {
                List list = (List) keyValue;
                if (list.size() > 0) {
                    Criteria criteria = Criteria.where(keyName).in(list);
                    criteriaList.add(criteria);
                }
            } else if (keyValue instanceof String && ((String) keyValue).split(",").length > 1) {
                String str[] = ((String) keyValue).split(",");
                Criteria criteria = Criteria.where(keyName).in(str);
                criteriaList.add(criteria);
            } else {
                Criteria criteria = Criteria.where(keyName).is(keyValue);
                criteriaList.add(criteria);
            }
    }

    /**
     * Returns true at the first JSONObject element; an empty array, or one holding only scalars,
     * gives false.
     */
    public boolean checkChildJSONObject(JSONArray array) {
        boolean flag = false;
        for (int i = 0; i < array.size(); i++) {
            Object oo = array.get(i);
            if (oo instanceof JSONObject) {
                return true;
            }
        }
        return flag;
    }

    @Override
    public List<Criteria> onConvert(JSONObject paramsObject, Map<String, Integer> keyMap, Class<?> beanClass) {
        // 对查询参数进行动态解析
        Set<String> keySet = paramsObject.keySet();
        List<Criteria> criteriaList = new ArrayList<Criteria>();
        for (String keyName : keySet) {
            // Only the presence of a key in keyMap is checked; its Integer value is not read.
            if (keyMap.containsKey(keyName)) { // 跳过指定的特殊字段
                continue;
            } else if (!"$and".equalsIgnoreCase(keyName) && !"$or".equalsIgnoreCase(keyName)
                && AbstractEntityBean.isTransientField(beanClass, keyName)) {
                // $and、$or 条件不跳过，其它字段忽略实体类中的瞬态字段
                continue;
            } else {
                recursionParse(criteriaList, keyName, paramsObject.get(keyName));
            }
        }
        return criteriaList;
    }

    @Override
    public Query baseCreateQuery(Query query, List<Criteria> criteriaList) {
        // 组合查询条件
        if (criteriaList.size() > 0) {
            // One condition is added as is. Two or more are wrapped in a single andOperator, so
            // [a=1, b>2] becomes $and[{a:1},{b:{$gt:2}}]. An empty list leaves the query
            // unchanged.
            if (criteriaList.size() < 2) {
                return query.addCriteria(criteriaList.get(0));
            } else {
                Criteria criteria = new Criteria();
                // 将集合转成数组，然后进行 and 查询
                criteria.andOperator(criteriaList.toArray(new Criteria[criteriaList.size()]));
                return query.addCriteria(criteria);
            }
        }
        return query;
    }
}
