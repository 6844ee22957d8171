/*
 * Renders a multiple-choice Vue treeselect for a search-form parameter, and the script that reads
 * the choice back. inputHtml emits only the tag. It puts the tree into VueThreadLocal under
 * name.options, built from dataset rows by VueTreeDataParser or from the static options as flat
 * top-level nodes. It also registers name.value as an empty array for the chosen ids. initJs then
 * joins name.value into one comma-separated query parameter.
 */
package com.bstek.ureport.definition.searchform;

import com.bstek.ureport.Utils;
import com.bstek.ureport.build.Dataset;
import com.bstek.ureport.exception.DatasetUndefinitionException;
import com.google.common.base.Joiner;
import com.product.util.MapAs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * 树形选择器
 *
 * @ Description: vue 树形选择器
 */
@Data
public class VueTreeSelectComponent extends InputComponent {
    private boolean useDataset;
    private String dataset;
    private String labelField;
    /**
     * codeField and parentField come from the parser's value-field; both may name the same field
     * when only one field is given.
     */
    private String codeField;
    private String parentField;

    private List<Option> options;

    /**
     * @param context 当前上下文
     * @return 生成html代码片段
     */
    String inputHtml(RenderContext context) {
        String name = getBindParameter();

        List<String> dataList = new ArrayList<>();
        // The tag binds to name.value and name.options, the two variables registered below, so
        // both must be registered before the page declares its Vue data.
        dataList.add("<treeselect v-model=\""+name+".value\" :multiple=\"true\" :options=\"" + name + ".options\" :value-consists-of=\"valueConsistsOf\" :style=\"{width:'100%'}\" @input=\"handleTreeSelectChange\">");
        dataList.add("</treeselect>");
        if (useDataset && StringUtils.isNotBlank(dataset)) {
            Dataset ds = context.getDataset(dataset);
            if (ds == null) {
                throw new DatasetUndefinitionException(dataset);
            }
            List<Map<String, Object>> listMap = new ArrayList<>();
            for (Object obj : ds.getData()) {
                Object label = Utils.getProperty(obj, labelField);
                Object code = Utils.getProperty(obj, codeField);
                Object parent = Utils.getProperty(obj, parentField);

                // Each row is copied into a map keyed by the configured field names, which are the
                // same keys VueTreeDataParser is then told to read.
                Map<String, Object> currentMap = MapAs.of(labelField, label, codeField, code, parentField, parent);
                listMap.add(currentMap);
            }

            // Null when no row has a blank parent.
            Object response = VueTreeDataParser.buildTreeData(listMap, codeField, labelField, parentField);
            VueThreadLocal.addVueVariable(name + ".value", new ArrayList<>());
            VueThreadLocal.addVueVariable(name + ".options", response);

        } else {
            // Static options become the tree's top-level nodes.
            List<Map<String, Object>> optionList = new ArrayList<>();
            for (Option option : options) {
                // Each option's value becomes the node id, and its label becomes the node label.
                optionList.add(MapAs.of("id", option.getValue(), "label", option.getLabel()));
            }
            VueThreadLocal.addVueVariable(name + ".value", new ArrayList<>());
            VueThreadLocal.addVueVariable(name + ".options", optionList);
        }
        // Only the treeselect tag is returned; its nodes reach the page through VueThreadLocal.
        return Joiner.on("\n").join(dataList);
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
        // An empty bind parameter makes the generated function alert and throw instead of
        // returning a value.
        sb.append("       if(''==='" + name + "'){");
        sb.append("          alert('文本框未绑定查询参数名，不能进行查询操作!');");
        sb.append("          throw '文本框未绑定查询参数名，不能进行查询操作!'");
        sb.append("        }");
        // Reads the selected ids from name.value, registered as an array by inputHtml.
        sb.append("        var response = data." + name + ".value.join(',');");
        // Returns an object keyed by the bind parameter, for example {"region":"a,b"}.
        sb.append("        return {\"" + name + "\":response}");
        sb.append("   }");
        sb.append(");");
        return sb.toString();
    }

}
