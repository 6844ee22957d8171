/*
 * Exercises the Vue search-form components against a two-row area dataset: select and tree-select
 * rendering, their registered Vue variables and init scripts, the tree-select XML parser, and the
 * row-to-tree builder. Each test starts from a cleared VueThreadLocal, because inputHtml registers
 * variables there and the assertions read them back.
 */
package com.bstek.ureport.definition.searchform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.bstek.ureport.build.Dataset;
import com.bstek.ureport.exception.DatasetUndefinitionException;
import com.product.util.MapAs;

import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VueComponentsTest {

    /**
     * Root has an empty pid and Leaf points at id 1, so the tree builders should give one root
     * with one child; the ids are integers here while the expected tree holds strings.
     */
    private final List<Map<String, Object>> rows = List.of(MapAs.of("id", 1, "pid", "", "name", "Root"),
            MapAs.of("id", 2, "pid", 1, "name", "Leaf"));
    /**
     * Only the dataset named areas is known, so any other dataset name must raise
     * DatasetUndefinitionException.
     */
    private final RenderContext context = new RenderContext(Map.of("areas", new Dataset("areas", rows)), Map.of());

    /**
     * Without this reset, variables registered by an earlier test would still show through the
     * thread-local map.
     */
    @BeforeEach
    void clean() {
        VueThreadLocal.initClean();
    }

    private static Option option(String label, String value) {
        Option option = new Option();
        option.setLabel(label);
        option.setValue(value);
        return option;
    }

    @Test
    void iSelectRendersOptionsOrDatasetRowsAndRegistersItsVariable() {
        VueISelectComponent select = new VueISelectComponent();
        select.setBindParameter("shop");
        // The label <A> and value a'1 check escaping: angle brackets become entities in the text,
        // and the apostrophe becomes &#39; inside the single-quoted attribute.
        select.setOptions(List.of(option("<A>", "a'1")));
        String html = select.inputHtml(context);
        assertTrue(html.contains("<i-option value='a&#39;1' >&lt;A&gt;</i-option>"), html);
        // Rendering registers the bind parameter as an empty list, which the init script later
        // joins with commas.
        assertEquals(List.of(), VueThreadLocal.getVueVariable().get("shop"));
        assertTrue(select.initJs(context).contains("data.shop.join(',')"));

        // Once useDataset is set, options come from the dataset rows instead, labelled by name and
        // valued by id.
        select.setUseDataset(true);
        select.setDataset("areas");
        select.setLabelField("name");
        select.setValueField("id");
        assertTrue(select.inputHtml(context).contains("<i-option value='2' >Leaf</i-option>"));
        select.setDataset("missing");
        assertThrows(DatasetUndefinitionException.class, () -> select.inputHtml(context));
    }

    @Test
    void treeSelectBuildsItsTreeFromTheDataset() {
        VueTreeSelectComponent tree = new VueTreeSelectComponent();
        tree.setBindParameter("area");
        tree.setOptions(List.of(option("One", "1")));
        tree.inputHtml(context);
        // Static options become tree nodes with a string id and label, and the selected value
        // starts as an empty list under area.value.
        assertEquals(List.of(Map.of("id", "1", "label", "One")), VueThreadLocal.getVueVariable().get("area.options"));
        assertEquals(List.of(), VueThreadLocal.getVueVariable().get("area.value"));
        tree.setUseDataset(true);
        tree.setDataset("areas");
        tree.setLabelField("name");
        tree.setCodeField("id");
        tree.setParentField("pid");
        // With the dataset, the tree nests rows by codeField id and parentField pid; MapSortField
        // sorts the keys so the JSON comparison does not depend on map order.
        assertTrue(tree.inputHtml(context).startsWith("<treeselect v-model=\"area.value\""));
        assertEquals("[{\"children\":[{\"id\":\"2\",\"label\":\"Leaf\"}],\"id\":\"1\",\"label\":\"Root\"}]",
                JSON.toJSONString(VueThreadLocal.getVueVariable().get("area.options"), com.alibaba.fastjson.serializer.SerializerFeature.MapSortField));
        assertTrue(tree.initJs(context).contains("data.area.value.join(',')"));
        tree.setDataset("missing");
        assertThrows(DatasetUndefinitionException.class, () -> tree.inputHtml(context));
    }

    @Test
    void treeSelectParserReadsTheElement() throws Exception {
        // value-field holds two comma-separated names, read as code field and then parent field
        // with the space trimmed; the unknown <other/> child is not counted as an option.
        Element element = DocumentHelper.parseText("<tree-select bind-parameter='area' label='Area' type='tree-select' "
                + "label-position='top' use-dataset='true' dataset='areas' label-field='name' value-field='id, pid'>"
                + "<option label='One' value='1'/><other/></tree-select>").getRootElement();
        VueTreeSelectParser parser = new VueTreeSelectParser();
        assertTrue(parser.support(element.getName()));
        VueTreeSelectComponent tree = parser.parse(element);
        assertEquals(LabelPosition.top, tree.getLabelPosition());
        assertTrue(tree.isUseDataset());
        assertEquals("id", tree.getCodeField());
        assertEquals("pid", tree.getParentField());
        assertEquals(1, tree.getOptions().size());
        assertEquals("1", tree.getOptions().get(0).getValue());
    }

    @Test
    void treeDataParserNestsRowsUnderTheirParents() {
        Object tree = VueTreeDataParser.buildTreeData(rows, "id", "name", "pid");
        assertEquals("[{\"children\":[{\"id\":\"2\",\"label\":\"Leaf\"}],\"id\":\"1\",\"label\":\"Root\"}]",
                JSON.toJSONString(tree, com.alibaba.fastjson.serializer.SerializerFeature.MapSortField));
        // A row whose parent id matches no row yields null, not an empty list.
        assertNull(VueTreeDataParser.buildTreeData(List.of(MapAs.of("id", 5, "pid", 9)), "id", "name", "pid"));
        // A row whose pid equals its own id is still kept as a top-level node, without a children
        // entry.
        assertEquals("[{\"id\":\"0\",\"label\":\"Top\"}]",
                JSON.toJSONString(VueTreeDataParser.buildTreeData(List.of(MapAs.of("id", "0", "pid", "0", "name", "Top")), "id", "name", "pid"),
                        com.alibaba.fastjson.serializer.SerializerFeature.MapSortField));
    }
}
