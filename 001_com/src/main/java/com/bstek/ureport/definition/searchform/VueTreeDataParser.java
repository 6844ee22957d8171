/*
 * Turns flat rows that carry a code, a label and a parent code into a nested list of id/label
 * nodes for a tree selector. The public method groups rows by parent code and treats a blank
 * parent as the root key "0". The private method then walks that grouping recursively from "0"
 * downward.
 */
package com.bstek.ureport.definition.searchform;

import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VueTreeDataParser {
    /**
     * 构建Tree数据
     *
     * @param dataMap
     * @param parentCode
     * @param response
     */
    private static void buildTreeData(Map<String, List<Object>> dataMap, String parentCode, String columnParent, String columnCode, String columnName, Map<String, Object> response) {
        // A code with no rows under it leaves response without a children key, so leaf nodes hold
        // only id and label.
        if (dataMap.containsKey(parentCode)) {
            List<Map<String, Object>> childList = new ArrayList<>();
            response.put("children", childList);
            // Taken out of the map, so each parent's children are built once and a row that is
            // its own parent, or a parent cycle, cannot recurse without end.
            List<Object> dataList = dataMap.remove(parentCode);
            for (Object itemObj : dataList) {
                Map<String, Object> currentMap = new HashMap<>();
                childList.add(currentMap);

                // Rows must be maps; the code and label columns are read as strings and become id
                // and label.
                Map<String, Object> childMap = (Map<String, Object>) itemObj;
                String currentCode = TypeUtils.castToString(childMap.get(columnCode));
                String currentName = TypeUtils.castToString(childMap.get(columnName));

                currentMap.put("id", currentCode);
                currentMap.put("label", currentName);

                buildTreeData(dataMap, currentCode, columnParent, columnCode, columnName, currentMap);
            }
        }
    }

    public static Object buildTreeData(List<Map<String, Object>> dataList, String codeField, String labelField, String parentField) {
        Map<String, List<Object>> dataMap = new HashMap<>();
        for (Map<String, Object> dataRow : dataList) {
            String parentCode = TypeUtils.castToString(dataRow.get(parentField));
            // A blank or missing parent code is grouped under "0", the key the walk starts from.
            if (StringUtils.isEmpty(parentCode)) {
                parentCode = "0";
            }
            if (dataMap.containsKey(parentCode)) {
                List<Object> siblingList = dataMap.get(parentCode);
                siblingList.add(dataRow);
            } else {
                List<Object> childList = new ArrayList<>();
                dataMap.put(parentCode, childList);
                childList.add(dataRow);
            }
        }
        Map<String, Object> response = new HashMap<>();
        // Example: rows {code 1, parent empty, name A} and {code 2, parent 1, name B} give [{id
        // "1", label "A", children [{id "2", label "B"}]}]. Rows whose parent chain never reaches
        // "0" are left out of the result.
        buildTreeData(dataMap, "0", parentField, codeField, labelField, response);
        // Null when no row is grouped under "0".
        return response.get("children");
    }
}
