/*
 * Exercises RelationTableQueryModel: its static builders for each QueryUsed form, how onWhere
 * picks a form from ModelProperty or from a [value] expression, its transient rule, and how it
 * turns rows into beans. Filter declares one field for each case.
 */
package com.product.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorritor.core.annotation.KeepTransient;
import com.dorritor.core.annotation.ModelProperty;
import com.dorritor.core.enums.QueryUsed;
import com.github.pagehelper.Page;
import com.product.model.BaseQueryModel;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.junit.jupiter.api.Test;

class RelationTableQueryModelTest {

    /**
     * day takes its between bounds from range through paramsField. code points paramsField at a
     * field that does not exist. note carries KeepTransient.
     */
    @Data
    @EqualsAndHashCode(callSuper = false)
    public static class Filter extends BaseQueryModel {
        @ModelProperty(queryType = QueryUsed.UseLike)
        private String name;
        @ModelProperty(queryType = QueryUsed.UseBetween, paramsField = "range")
        private String day;
        @ModelProperty(queryType = QueryUsed.UseIn, paramsField = "nothing")
        private String code;
        private String range;
        @KeepTransient
        private String note;
    }

    private final RelationTableQueryModel model = new RelationTableQueryModel();

    private static Field field(String name) throws Exception {
        return Filter.class.getDeclaredField(name);
    }

    @Test
    void everyQueryUsedFormWritesItsCondition() {
        // With the flags false and true, like gets only a trailing %. The in form gets no % from
        // the flags true and true.
        assertEquals("name like 'ab%'", RelationTableQueryModel.toUseLikeValue("name", "ab", false, true));
        assertEquals("code in ('a','b')", RelationTableQueryModel.toUseInValue("code", "a,b", true, true));
        // Between splits on the comma and joins with AND. A single value falls back to equality.
        assertEquals("day between '1' AND '5'", RelationTableQueryModel.toUseBetweenValue("day", "1,5", false, false));
        assertEquals("day = '1'", RelationTableQueryModel.toUseBetweenValue("day", "1", false, false));
        assertEquals("x is null", RelationTableQueryModel.toUseIsNullValue("x", null, false, false));
        assertEquals("x is not null", RelationTableQueryModel.toUseNotNullValue("x", null, false, false));
        // Numbers are quoted like text, so 5 becomes '5'.
        assertEquals("x > '5'", RelationTableQueryModel.toUseGreaterThanValue("x", 5, false, false));
        assertEquals("x >= '5'", RelationTableQueryModel.toUseGreaterThanEqualValue("x", 5, false, false));
        assertEquals("x < '5'", RelationTableQueryModel.toUseLessThanValue("x", 5, false, false));
        assertEquals("x <= '5'", RelationTableQueryModel.toUseLessThanEqualValue("x", 5, false, false));
    }

    @Test
    void onWhereFollowsTheModelPropertyAndItsParamsField() throws Exception {
        Filter filter = new Filter();
        filter.setRange("2024-01-01,2024-02-01");
        // Without an expression the annotation decides the form. For day the passed value is
        // ignored and the bounds are read from filter.range, and an empty expression counts as
        // none. range has no ModelProperty and gets equality. A missing paramsField target throws
        // UnsupportedOperationException.
        assertEquals("name like 'ab%'", model.onWhere(filter, field("name"), "name", null, "ab"));
        assertEquals("day between '2024-01-01' AND '2024-02-01'", model.onWhere(filter, field("day"), "day", "", "ignored"));
        assertEquals("range = 'r'", model.onWhere(filter, field("range"), "range", null, "r"));
        assertThrows(UnsupportedOperationException.class, () -> model.onWhere(filter, field("code"), "code", null, "a"));
    }

    @Test
    void onWhereFillsExpressions() throws Exception {
        Filter filter = new Filter();
        Field range = field("range");
        // range has no ModelProperty, so only the expression shapes these results. The operator
        // before [value] picks the form: in and not in wrap the list in parentheses, and like adds
        // a trailing %.
        assertEquals("t.name like 'ab%'", model.onWhere(filter, range, "name", "t.name like [value]", "ab"));
        assertEquals("t.code in ('a','b')", model.onWhere(filter, range, "code", "t.code in [value]", "a,b"));
        assertEquals("t.code not in ('a')", model.onWhere(filter, range, "code", "t.code not in [value]", "a"));
        assertEquals("t.d between '1' AND '2'", model.onWhere(filter, range, "d", "t.d between [value]", "1,2"));
        // A single between value is used as both bounds, and the double space is expected.
        assertEquals("t.d between  '1' AND '1'", model.onWhere(filter, range, "d", "t.d between [value]", "1"));
        assertEquals("upper(t.n) = 'A'", model.onWhere(filter, range, "n", "upper(t.n) = [value]", "A"));
        // The "$1" in the value is kept literally and is not read as a group reference.
        assertEquals("t.name like 'US$1%'", model.onWhere(filter, range, "name", "t.name like [value]", "US$1"));
    }

    @Test
    void pagingKeysAndKeepTransientFieldsAreTransient() throws Exception {
        Filter filter = new Filter();
        Field pageNo = BaseQueryModel.class.getDeclaredField("page_no");
        // The inherited paging key and the KeepTransient field both count as transient. A plain
        // annotated field does not.
        assertTrue(model.isTransient(filter, pageNo, "page_no"));
        assertTrue(model.isTransient(filter, field("note"), "note"));
        assertFalse(model.isTransient(filter, field("name"), "name"));
    }

    @Test
    void toJavaObjectListConvertsRowsAndKeepsPageDetails() {
        // This is page 2 of size 10 with a total of 35. A Page input yields a Page that keeps
        // pageNum and total, while a plain list yields a plain list.
        Page<Map<String, Object>> page = new Page<>(2, 10);
        page.setTotal(35);
        page.add(Map.of("name", "a"));
        List<Filter> list = model.toJavaObjectList(page, Filter.class);
        assertTrue(list instanceof Page);
        assertEquals(2, ((Page<Filter>) list).getPageNum());
        assertEquals(35, ((Page<Filter>) list).getTotal());
        assertEquals("a", list.get(0).getName());
        List<Filter> plain = model.toJavaObjectList(List.of(Map.of("name", "b")), Filter.class);
        assertFalse(plain instanceof Page);
        assertEquals("b", plain.get(0).getName());
    }
}
