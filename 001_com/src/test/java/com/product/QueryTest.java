/*
 * Spring tests that feed JSON query parameters through JdbcTemplateQuery against the "item" table
 * and compare the ids of the rows that come back. The expected ids depend on the rows that
 * TestContextConfig provides. Each call to ids builds a fresh query with an empty session. The
 * last test stubs DataQueryHandler to capture the Mongo Query that StorageQuery builds.
 */
package com.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.dorritor.core.TestContextConfig;
import com.dorritor.core.TestContextConfig.Item;
import com.dorritor.core.storage.DataQueryHandler;
import com.product.exception.ServiceRuntimeException;
import com.product.model.ServiceSession;
import com.product.query.JdbcTemplateQuery;
import com.product.query.StorageQuery;
import com.product.query.TemplateQuery;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(TestContextConfig.class)
class QueryTest {

    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * fastjson accepts the single-quoted keys used throughout. Ids come back in result order, and
     * assertEquals on lists depends on that order, so most cases set order_field.
     */
    private List<Long> ids(String json) {
        TemplateQuery query = JdbcTemplateQuery.with(jdbcTemplate);
        List<Item> items = query.query(new ServiceSession(), JSON.parseObject(json), "item", Item.class);
        return items.stream().map(Item::getId).collect(Collectors.toList());
    }

    @Test
    void jsonConditionsSelectRows() {
        // A comma-separated value acts as a list of choices: 'a1,b1' selects rows 1 and 3.
        assertEquals(List.of(1L), ids("{'code':'a1'}"));
        assertEquals(List.of(1L, 3L), ids("{'code':'a1,b1','order_field':'id'}"));
        // Two operators on one key must both hold, so 10 < amount < 40 leaves rows 2 and 3.
        assertEquals(List.of(2L, 3L), ids("{'amount':{'$gt':10,'$lt':40},'order_field':'id'}"));
        assertEquals(List.of(1L, 2L), ids("{'name':{'$like':'Ap'},'order_field':'id'}"));
        assertEquals(List.of(1L, 4L), ids("{'$or':[{'code':'a1'},{'amount':{'$gte':40}}],'order_field':'id'}"));
        // Keys inside one $or branch are combined with AND, so the first branch must match on both
        // code and amount. The expected result shows that only the second branch selects a row.
        assertEquals(List.of(4L), ids("{'$or':[{'code':'a1','amount':20},{'amount':{'$gte':40}}],'order_field':'id'}"));
        // The text '$null' is a marker for a missing value rather than a literal string.
        assertEquals(List.of(1L, 3L), ids("{'remark':'$null','order_field':'id'}"));
        assertEquals(List.of(2L, 3L, 4L), ids("{'remark':{'$ne':'$null'},'order_field':'id'}"));
    }

    @Test
    void fieldsOrderAndPaging() {
        // page_no starts at 1. With amounts descending the order is 4, 3, 2, 1, so page 2 of size
        // 2 is rows 2 and 1.
        assertEquals(List.of(2L, 1L), ids("{'order_field':'amount','order_direction':'desc','page_no':2,'page_size':2}"));
        assertEquals(List.of(1L), ids("{'page_size':1}"));
        assertEquals(List.of(4L, 3L), ids("{'order_field':'amount','order_direction':'desc','page_no':1,'page_size':2}"));
        // Fields and directions pair up by position, and a space after the comma in "desc, asc" is
        // tolerated.
        assertEquals(List.of(4L, 3L), ids("{'order_field':'amount,name','order_direction':'desc, asc','page_size':2}"));
        // 'fields' limits the selected columns, so code is left null on the bean.
        Item item = JdbcTemplateQuery.with(jdbcTemplate).queryFirst(new ServiceSession(),
                JSON.parseObject("{'fields':'id,name','code':'b1'}"), "item", Item.class);
        assertEquals("Banana", item.getName());
        assertNull(item.getCode());
        ServiceSession session = new ServiceSession();
        // Ordering by a column that the model lacks fails with code 10014, and the message lists
        // the unknown names in brackets.
        ServiceRuntimeException e = assertThrows(ServiceRuntimeException.class, () -> JdbcTemplateQuery.with(jdbcTemplate)
                .query(session, JSON.parseObject("{'order_field':'price'}"), "item", Item.class));
        assertEquals("10014", e.getCode());
        assertEquals("参数 order_field 中含有模型不存在的字段：[price]", e.getMessage());
    }

    @Test
    void valuesAreFilteredBeforeTheyReachTheSql() {
        // The quote and asterisk are expected to be dropped, so the value still matches row 3.
        assertEquals(List.of(3L), ids("{'name':\"Ban'ana*\"}"));
        assertThrows(ServiceRuntimeException.class, () -> ids("{'name':'x select 1 from item'}"));
    }

    @Test
    void storageQueryHandsItsQueryToTheHandler() {
        // The one-element array lets the anonymous handler record the query from inside its body.
        Query[] seen = new Query[1];
        DataQueryHandler handler = new DataQueryHandler() {
            @SuppressWarnings("unchecked")
            public <T> List<T> select(Query query, Class<T> tClass, String collectionName, int limit) {
                seen[0] = query;
                return (List<T>) List.of(new Item());
            }

            public <T> List<T> select(Query query, Class<T> tClass, int limit) {
                return Collections.emptyList();
            }

            public List<Map<String, Object>> select(Query query, String collectionName, int limit) {
                return Collections.emptyList();
            }
        };
        // The empty name is expected to be left out of the criteria. Page 3 of size 5 skips (3 -
        // 1) * 5 = 10 rows.
        List<Item> items = StorageQuery.with(handler).query(new ServiceSession(),
                JSON.parseObject("{'code':'a1','name':'','page_no':3,'page_size':5}"), "item", Item.class);
        assertEquals(1, items.size());
        assertEquals(Map.of("code", "a1"), seen[0].getQueryObject());
        assertEquals(10, seen[0].getSkip());
        // Both sides box to the cached Integer 5, so assertSame behaves as an equality check here.
        assertSame(5, seen[0].getLimit());
    }
}
