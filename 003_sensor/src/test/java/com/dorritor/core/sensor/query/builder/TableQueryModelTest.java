/*
 * Unit tests for TableQueryModel's quoting, condition building and field lookup. The Child
 * subclass makes getField climb to Base, and cache carries the transient modifier.
 */
package com.dorritor.core.sensor.query.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TableQueryModelTest {

    static class Base {
        String code;
        transient String cache;
    }

    static class Child extends Base {
        String name;
    }

    @Test
    void onValueConvertQuotesSplitsAndAddsFuzzyMarks() {
        // A single item gives a false key, and the suffix flag appends % inside the quotes.
        Map.Entry<Boolean, String> single = TableQueryModel.onValueConvert("abc", null, ",", false, true);
        assertFalse(single.getKey());
        assertEquals("'abc%'", single.getValue());
        // Splitting "a,b" gives two items, so the key is true and the join text sits between the
        // literals.
        Map.Entry<Boolean, String> split = TableQueryModel.onValueConvert("a,b", ",", " AND ", false, false);
        assertTrue(split.getKey());
        assertEquals("'a' AND 'b'", split.getValue());
        // The quote is doubled and the prefix % goes inside the literal.
        assertEquals("'%O''Brien'", TableQueryModel.onValueConvert("O'Brien", ",", ",", true, false).getValue());
    }

    @Test
    void onWhereUsesEqualityOrFillsTheExpression() throws Exception {
        TableQueryModel model = new TableQueryModel();
        Child target = new Child();
        // A null expression falls back to name = value.
        assertEquals("name = 'x'", model.onWhere(target, Child.class.getDeclaredField("name"), "name", null, "x"));
        assertEquals("upper(name) = 'x'", model.onWhere(target, Child.class.getDeclaredField("name"), "name", "upper(name) = [value]", "x"));
    }

    @Test
    void getFieldSearchesSuperclassesAndIsTransientReadsTheModifier() {
        TableQueryModel model = new TableQueryModel();
        // code is declared on Base but is found from Child.
        assertEquals(Base.class, model.getField(Child.class, "code").getDeclaringClass());
        assertNull(model.getField(Child.class, "missing"));
        // A null model is accepted because only the field's modifiers are read.
        assertTrue(model.isTransient(null, model.getField(Child.class, "cache"), "cache"));
        assertFalse(model.isTransient(null, model.getField(Child.class, "code"), "code"));
    }
}
