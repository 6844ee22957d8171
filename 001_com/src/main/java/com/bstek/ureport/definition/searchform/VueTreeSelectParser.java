/*
 * Builds a VueTreeSelectComponent from a tree-select form element. It copies the common
 * attributes, the dataset settings when use-dataset is present, and the option child elements.
 */
package com.bstek.ureport.definition.searchform;

import com.bstek.ureport.parser.impl.searchform.FormParser;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.springframework.stereotype.Component;

/**
 * 查询条件树形选择器定义解析
 *
 */
@Component("ureport.restVueTreeSelectParser")
public class VueTreeSelectParser implements FormParser<VueTreeSelectComponent> {

    @Override
    public VueTreeSelectComponent parse(Element element) {
        VueTreeSelectComponent treeSelect = new VueTreeSelectComponent();
        treeSelect.setBindParameter(element.attributeValue("bind-parameter"));
        treeSelect.setLabel(element.attributeValue("label"));
        treeSelect.setType(element.attributeValue("type"));
        // Enum.valueOf throws if label-position is missing or is not the name of a LabelPosition
        // constant.
        treeSelect.setLabelPosition(LabelPosition.valueOf(element.attributeValue("label-position")));

        String useDataset = element.attributeValue("use-dataset");
        // Without a use-dataset attribute, useDataset stays false and the dataset fields stay
        // unset; Boolean.valueOf gives true only for "true", ignoring case.
        if (StringUtils.isNotBlank(useDataset)) {
            treeSelect.setUseDataset(Boolean.valueOf(useDataset));
            treeSelect.setDataset(element.attributeValue("dataset"));
            treeSelect.setLabelField(element.attributeValue("label-field"));
            // value-field 格式为 "编码字段,父级字段"
            String valueField = element.attributeValue("value-field");
            if (!StringUtils.isEmpty(valueField)) {
                // Splits on commas, trimming and dropping empty pieces: "code, parent" gives code
                // and parent; "code" gives code for both; "," gives no pieces, so the raw text is
                // used for both.
                List<String> dataList = Splitter.on(",").omitEmptyStrings().trimResults().splitToList(valueField);
                if (dataList.size() > 1) {
                    treeSelect.setCodeField(dataList.get(0));
                    treeSelect.setParentField(dataList.get(1));
                } else if (dataList.size() > 0) {
                    treeSelect.setCodeField(dataList.get(0));
                    treeSelect.setParentField(dataList.get(0));
                }else{
                    treeSelect.setCodeField(valueField);
                    treeSelect.setParentField(valueField);
                }
            }else{
                // An empty or missing value-field is copied to both fields as it is.
                treeSelect.setCodeField(valueField);
                treeSelect.setParentField(valueField);
            }
        }
        List<Option> options = new ArrayList<>();
        // Only child elements named option become options; any other children are skipped.
        for (Object obj : element.elements()) {
            if (obj != null && obj instanceof Element) {
                Element ele = (Element) obj;
                if (!ele.getName().equals("option")) {
                    continue;
                }
                Option option = new Option();
                options.add(option);
                option.setLabel(ele.attributeValue("label"));
                option.setValue(ele.attributeValue("value"));
            }
        }
        // Always set, so the component gets an empty list rather than null when there are no
        // option children.
        treeSelect.setOptions(options);
        return treeSelect;
    }

    @Override
    public boolean support(String name) {
        // Matches only the exact element name tree-select.
        return name.equals("tree-select");
    }
}
