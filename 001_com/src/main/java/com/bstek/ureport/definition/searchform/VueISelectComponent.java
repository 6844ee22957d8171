/*
 * Renders a multiple-choice Vue i-select for a search-form parameter, and the script that reads
 * the choice back. inputHtml builds the option tags from a named dataset's rows or from the static
 * options. It also registers the bound parameter in VueThreadLocal as an empty array, so the page
 * can declare it as Vue data. initJs pushes a collector function that joins that array into one
 * comma-separated query value.
 */
package com.bstek.ureport.definition.searchform;

import com.bstek.ureport.Utils;
import com.bstek.ureport.build.Dataset;
import com.bstek.ureport.exception.DatasetUndefinitionException;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 多选下拉框
 *
 * @ Description:   vue 下拉框
 */
@Data
public class VueISelectComponent extends InputComponent {
    /**
     * When true and dataset is not blank, options come from the dataset's rows through labelField
     * and valueField; otherwise the static options list is used.
     */
    private boolean useDataset;
    private String dataset;
    private String labelField;
    private String valueField;
    private List<Option> options;

    /**
     * @param context 当前上下文
     * @return 生成html代码片段
     */
    String inputHtml(RenderContext context) {
        String name = getBindParameter();

        List<String> dataList = new ArrayList<>();
        // Both v-model and the name attribute use the bind parameter; the element id comes from
        // the render context.
        dataList.add("<i-select v-model=\"" + name + "\" id='" + context.buildComponentId(this) + "' name='" + getBindParameter() + "' multiple style=\"width: 100%\" @on-change=\"handleListSelectChange\">");
        if (useDataset && StringUtils.isNotBlank(dataset)) {
            Dataset ds = context.getDataset(dataset);
            if (ds == null) {
                throw new DatasetUndefinitionException(dataset);
            }
            // Each row's label and value are read by field name; a null value reaches escapeHtml
            // and renders as the text "null".
            for (Object obj : ds.getData()) {
                Object label = Utils.getProperty(obj, labelField);
                Object value = Utils.getProperty(obj, valueField);
                dataList.add("<i-option value='" + escapeHtml(value) + "' >" + escapeHtml(label) + "</i-option>");
            }

        } else {
            for (Option option : options) {
                String value = option.getValue();
                dataList.add("<i-option value='" + escapeHtml(value) + "' >" + escapeHtml(option.getLabel()) + "</i-option>");
            }
        }
        dataList.add("</i-select>");
        // Registers the name with an empty array, as the multiple select holds, so the page
        // declares it as Vue data before the select binds to it.
        VueThreadLocal.addVueVariable(name, new ArrayList<>());
        return Joiner.on("\n").join(dataList);
    }

    /**
     * escapeHtml4 leaves single quotes as they are, so they are turned into &#39; to keep the
     * single-quoted value attribute intact; for example O'Neil & Co becomes O&#39;Neil &amp; Co.
     */
    private static String escapeHtml(Object text) {
        return StringEscapeUtils.escapeHtml4(String.valueOf(text)).replace("'", "&#39;");
    }

    /**
     * 生成收集查询参数的js代码片段，选中值以逗号拼接
     *
     * @param context 当前上下文
     * @return js代码片段
     */
    public String initJs(RenderContext context) {
        String name = getBindParameter();
        StringBuilder sb = new StringBuilder();
        sb.append("formElements.push(");
        sb.append("   function(){");
        sb.append("       if(''==='" + name + "'){");
        sb.append("          alert('文本框未绑定查询参数名，不能进行查询操作!');");
        sb.append("          throw '文本框未绑定查询参数名，不能进行查询操作!'");
        sb.append("        }");
        // Joins the selected values, so choosing a and b sends "a,b", and an empty choice sends an
        // empty string.
        sb.append("        var response = data." + name + ".join(',');");
        sb.append("        return {\"" + name + "\":response}");
        sb.append("   }");
        sb.append(");");
        return sb.toString();
    }
}
