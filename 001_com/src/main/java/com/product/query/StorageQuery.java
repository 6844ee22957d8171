/*
 * Serves the same filtered, paged and sorted reads through a DataQueryHandler, and can pass the
 * results to a list of AnnotationService plugins. On the JSON path, empty string values are
 * filtered out first. The object is then turned into criteria, and initPageSort adds paging, sort
 * and column selection after checking names against the target class's declared fields. The
 * finished Query goes to the handler's select. Only the JSON list path, which the JSON queryFirst
 * also uses, runs the afterQuery plugins; the overloads that take a ready Query never do.
 */
package com.product.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.product.exception.ServiceRuntimeException;
import com.product.model.BeanConstant;
import com.product.model.ServiceSession;
import com.product.service.AnnotationService;
import com.product.service.OperationFlag;
import com.product.service.QueryConvertHandler;
import com.product.util.MapAs;
import com.product.util.TypeUtils;
import com.dorritor.core.component.BaseComponent;
import com.dorritor.core.component.CustomQueryConvert;
import com.dorritor.core.storage.DataQueryHandler;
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
import org.springframework.util.StringUtils;

public class StorageQuery implements TemplateQuery{
    private static final Logger log = LoggerFactory.getLogger(StorageQuery.class);

    private DataQueryHandler storageQuery;

    private QueryConvertHandler                 convert;

    private Map<String, Integer> identifyMap;

    /**
     * Null when the instance is built through with(handler); query then skips the plugin step.
     */
    private List<AnnotationService> plugins;

    private void init() {
        identifyMap = MapAs.<String, Integer> of(
                "fields", 1,
                "order_direction", 1,
                "order_field", 1,
                "page_no", 1,
                "page_size", 1
        );
        convert = new CustomQueryConvert();
    }

    public static StorageQuery with(DataQueryHandler storageQuery) {
        return StorageQuery.with(storageQuery,null);
    }

    public static StorageQuery with(DataQueryHandler storageQuery, List<AnnotationService> plugins) {
        return new StorageQuery(storageQuery, plugins);
    }

    /**
     * init runs last, and query relies on the identifyMap and convert it sets.
     */
    private StorageQuery(DataQueryHandler storageQuery, List<AnnotationService> plugins) {
        this.storageQuery = storageQuery;
        this.plugins = plugins;
        this.init();
    }

    /**
     * Looks only at fields declared directly on clazz; callers treat names put into returnSet as
     * invalid and use the returned array as the accepted list.
     */
    private <T> String[] checkFields(String[] paramFields, Set<String> returnSet, Class<T> clazz) {
        Field[]               modelFields  = clazz.getDeclaredFields();
        return BaseComponent.checkFields(paramFields, returnSet, modelFields);
    }

    /**
     * Trims each name first, so "date, id" is checked as date and id; when any name is unknown it
     * throws error 10014 with order_field and the rejected names, localized for the session.
     */
    private <T> void checkOrderFields(ServiceSession session, String[] orderFields, Class<T> clazz) {
        String[] names = new String[orderFields.length];
        for (int i = 0; i < orderFields.length; i++) {
            names[i] = orderFields[i].trim();
        }
        Set<String> set = new HashSet<>();
        checkFields(names, set, clazz);
        if(set.size() > 0) {
            throw new ServiceRuntimeException("10014", I18nUtil.getMessage("10014",new Object[]{"order_field", set},session.getLocale()));
        }
    }

    private <T> void initPageSort(ServiceSession session, Query query, JSONObject paramsObject, Class<T> clazz) {
        Sort                      order = null;
        Integer pageno = BeanConstant.QueryPage.DEFAULT_PAGENO;
        Integer pageSize = BeanConstant.QueryPage.DEFAULT_PAGESIZE;

        if(paramsObject.containsKey("page_no")) {
            // Converts the 1-based page_no to PageRequest's 0-based index: 2 becomes 1, and 0
            // becomes -1, which is clamped to 0 below.
            pageno               = paramsObject.getInteger("page_no") - 1;
        }

        if(paramsObject.containsKey("page_size")) {
            pageSize             = paramsObject.getInteger("page_size");
        }

        if( pageno < 0 ) {
            pageno                       = 0;
        }

        //  设定排序字段
        if(paramsObject.containsKey("order_field") && !StringUtils.isEmpty(paramsObject.get("order_field"))) {
            checkOrderFields(session, paramsObject.getString("order_field").split(","), clazz);
            if(paramsObject.containsKey("order_direction") && !StringUtils.isEmpty(paramsObject.get("order_direction"))) {
                String[] dirs = paramsObject.getString("order_direction").split(",");
                String[] flds = paramsObject.getString("order_field").split(",");
                final List<Sort.Order> lst = new ArrayList<>();
                // Directions apply by position, and missing ones default to ascending: order_field
                // "date,id,name" with order_direction "asc,desc" sorts date ASC, id DESC, name
                // ASC; an unrecognised direction makes fromString throw.
                for (int i = 0; i < flds.length; i++) {
                    if (i < dirs.length) {
                        lst.add(new Sort.Order(Sort.Direction.fromString(dirs[i].trim()), flds[i].trim()));

                    } else {
                        lst.add(Sort.Order.by(flds[i].trim()));
                    }
                }
                order = Sort.by(lst);
            } else {
                // With no directions, every listed field sorts ascending.
                order                = Sort.by(paramsObject.getString("order_field").split(","));
            }
        }

        org.springframework.data.mongodb.core.query.Field flds = query.fields();
        if(paramsObject.containsKey("fields") && !StringUtils.isEmpty(paramsObject.get("fields"))) {
            String[] paramFields         = paramsObject.getString("fields").split(",");
            Set<String> set = new HashSet<>();
            // Rejects the whole request with error 10014 if any requested field is unknown; blank
            // entries from inputs such as "a,,b" are skipped, not included.
            paramFields = checkFields(paramFields,set,clazz);
            if(set.size() > 0) {
                throw new ServiceRuntimeException("10014", I18nUtil.getMessage("10014",new Object[]{"fields", set},session.getLocale()));
            }else{
                for (int i = 0; i < paramFields.length; i++) {
                    if(!StringUtils.isEmpty(paramFields[i].trim())) {
                        flds.include(paramFields[i].trim());
                    }
                }
            }
        }
        else {
            // When no fields are requested, the projection holds only "*".
            flds.include("*");
        }

        // Paging is set on every query, and the sort only when order_field was supplied.
        query.with(PageRequest.of(pageno, pageSize));
        if(order != null) {
            query.with(order);
        }
    }

    @Override
    public <T> List<T> query(ServiceSession session, JSONObject paramsObject, String collectionName, Class<T> clazz) {
        // drop empty string values before converting to criteria
        paramsObject             = (JSONObject) TypeUtils.filter(paramsObject, new ValueFilter() {
            @Override
            public Object process(Object object, String name, Object value) {
                // Only empty strings become null; null, whitespace-only strings such as " " and
                // non-string values are returned unchanged.
                if(value != null && value instanceof String){
                    if(value.toString().isEmpty()){
                        return null;
                    }
                }
                return value;
            }
        });
        // From here on, conversion, initPageSort and the plugin check all read the filtered
        // object, not the caller's original.
        List<Criteria> criteriaList = convert.onConvert(paramsObject, identifyMap, clazz);

        Query                    query       = new Query();
        this.initPageSort(session, query, paramsObject, clazz);
        // The Query returned here replaces the local one, and it is built from the one that
        // already holds paging, sort and fields.
        query                    = convert.baseCreateQuery(query, criteriaList);

        log.debug("before:{} after:{}", JSON.toJSONString(paramsObject), query.toString());

        List<T> dataList = query(session, query, collectionName, clazz);

        // Plugins run after the fetch and receive the same list that is returned, so changes they
        // make to it or its elements reach the caller; any searchPluginFlag key, whatever its
        // value, turns this step off.
        if(plugins != null && !paramsObject.containsKey("searchPluginFlag")) {
            for (AnnotationService plugin : plugins) {
                try {
                    plugin.onAction(session,dataList, OperationFlag.afterQuery,clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return dataList;
    }

    @Override
    public <T> T queryFirst(ServiceSession session, JSONObject paramsObject, String collectionName, Class<T> clazz) {
        // Requests only the first row; these puts change the caller's paramsObject, which keeps
        // page_no 1 and page_size 1 afterwards.
        paramsObject.put("page_no", 1);
        paramsObject.put("page_size",1);
        List<T> dataList = query(session,paramsObject,collectionName,clazz);
        final Optional<T> responseOptional = dataList.stream().findFirst();
        if (responseOptional.isPresent()) {
            return responseOptional.get();
        } else {
            return null;
        }
    }

    @Override
    public <T> List<T> query(ServiceSession session, Query query, String collectionName, Class<T> clazz) {
        // Hands the Query straight to the handler, so no empty-string filtering, name checks or
        // plugins apply on this path.
        return storageQuery.select(query,clazz,collectionName,1);
    }

    @Override
    public <T> T queryFirst(ServiceSession session, Query query, String collectionName, Class<T> clazz) {
        // Returns the first row of the page and sort already set on the Query, or null when the
        // handler returns nothing.
        final List<T> dataList = query(session,query,collectionName,clazz);
        final Optional<T> responseOptional = dataList.stream().findFirst();
        if (responseOptional.isPresent()) {
            return responseOptional.get();
        } else {
            return null;
        }
    }

}
