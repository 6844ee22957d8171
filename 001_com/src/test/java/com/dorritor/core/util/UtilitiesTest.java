/*
 * Covers the small utilities under the imported test context: message lookup, JSON string
 * escaping, SQL literal checking, friendly exception messages, empty-string parsing, MapTable
 * lookups and SnowFlakeID ordering.
 */
package com.dorritor.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.druid.sql.ast.expr.SQLCharExpr;
import com.alibaba.druid.sql.ast.expr.SQLIntegerExpr;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dorritor.core.TestContextConfig;
import com.dorritor.core.component.MapTable;
import com.product.exception.ServiceRuntimeException;
import com.product.fastjson.deserializer.EmptyStringParserConfig;
import com.product.language.MessageSourceHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import lombok.Data;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.QueryTimeoutException;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(TestContextConfig.class)
class UtilitiesTest {

    /**
     * Target bean for the empty-string parser test.
     */
    @Data
    public static class Named {
        private String name;
        private Integer size;
    }

    @Test
    void messagesResolveAndServiceErrorsAppendTheOriginalText() {
        // Code 50011 fills its two placeholders, and an unknown code comes back as the code
        // itself.
        assertEquals("组件 A 中未找到方法 b", I18nUtil.getMessage("50011", new Object[] {"A", 2 > 1 ? "b" : ""}));
        assertEquals("unknown", I18nUtil.getMessage("unknown"));
        // The default pattern is used and prefixed with 系统异常：, while code 10000 with no arguments
        // gives 参数错误：10000.
        assertEquals("系统异常：失败 x", MessageSourceHelper.getMessageWithDefault("50000", "失败 {0}", null, "x"));
        assertEquals("参数错误：10000", MessageSourceHelper.getMessage("10000", null));
    }

    @Test
    void jsonSanitizerEscapesNestedStrings() {
        // Strings are HTML-escaped at any depth, inside objects and arrays, while numbers are
        // untouched; input that is not JSON comes back unchanged.
        String out = JsonSanitizer.sanitizeJson("{'a':'<b>&','n':{'c':'x>y'},'l':[{'d':'<'},'<b>'],'k':1}");
        JSONObject json = JSON.parseObject(out);
        assertEquals("&lt;b&gt;&amp;", json.getString("a"));
        assertEquals("x&gt;y", json.getJSONObject("n").getString("c"));
        assertEquals("&lt;", json.getJSONArray("l").getJSONObject(0).getString("d"));
        assertEquals("&lt;b&gt;", json.getJSONArray("l").getString(1));
        assertEquals("[1,\"&lt;\"]", JsonSanitizer.sanitizeJson("[1,'<']"));
        assertEquals("plain <b>", JsonSanitizer.sanitizeJson("plain <b>"));
        // main prints to stdout, so output is captured and the stream restored in finally even if
        // main throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            JsonSanitizer.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("&lt;div&gt;Some HTML content&lt;/div&gt;"));
    }

    @Test
    void sqlCheckStripsQuotesAndRefusesStatements() {
        // The apostrophe and asterisk are removed from character literals; other expressions come
        // back as the same instance, null stays null, and text containing DROP is refused.
        assertEquals("OBrien", ((SQLCharExpr) SQLCheckUtil.filterIllegalChar(new SQLCharExpr("O'Brien*"))).getText());
        SQLIntegerExpr number = new SQLIntegerExpr(5);
        assertSame(number, SQLCheckUtil.filterIllegalChar(number));
        assertNull(SQLCheckUtil.filterIllegalChar(null));
        assertThrows(ServiceRuntimeException.class, () -> SQLCheckUtil.filterIllegalChar(new SQLCharExpr("DROP table x")));
    }

    @Test
    void exceptionsGetFriendlyMessagesByPackage() {
        // null maps to the unknown-error text, library exceptions to a text per type or package,
        // and a ServiceRuntimeException keeps its own message.
        assertEquals("系统未知异常！", ExceptionHandlerUtils.getFriendlyErrorMessage(null));
        assertEquals("空指针异常！", ExceptionHandlerUtils.getFriendlyErrorMessage(new NullPointerException()));
        assertEquals("数据库重复键异常！", ExceptionHandlerUtils.getFriendlyErrorMessage(new DuplicateKeyException("k")));
        assertEquals("数字格式异常！", ExceptionHandlerUtils.getFriendlyErrorMessage(new NumberFormatException("n")));
        assertEquals("MyBatis解析sql异常！", ExceptionHandlerUtils.getFriendlyErrorMessage(new MyBatisSystemException(null)));
        assertEquals("数据访问异常！", ExceptionHandlerUtils.getFriendlyErrorMessage(new QueryTimeoutException("t")));
        assertEquals("JSON 解析或操作异常！", ExceptionHandlerUtils.getFriendlyErrorMessage(new JSONException("j")));
        assertEquals("mine", ExceptionHandlerUtils.getFriendlyErrorMessage(new ServiceRuntimeException("mine")));
    }

    @Test
    void emptyStringsParseAsNull() {
        // The config turns an empty string into null for a String field while other values parse
        // normally.
        EmptyStringParserConfig config = new EmptyStringParserConfig();
        Named named = JSON.parseObject("{'size':2,'name':''}", Named.class, config);
        assertNull(named.getName());
        assertEquals(2, named.getSize());
        Named plain = JSON.parseObject("{'size':2,'name':'x'}", Named.class, config);
        assertEquals("x", plain.getName());
    }

    @Test
    void mapTableReadsColumnsByNameOrIndex() {
        // Columns are named beanName and methodName; name lookup ignores case, index 0 is the
        // first column, and an unknown name or out-of-range index gives null.
        MapTable<String, Object> table = new MapTable<>("beanName", "methodName");
        table.put("/demo/add", "demo", "add");
        assertEquals("add", table.get("/demo/add", "METHODNAME"));
        assertEquals("demo", table.get("/demo/add", 0));
        assertNull(table.get("/demo/add", "note"));
        assertNull(table.get("/demo/add", 5));
        assertTrue(table.containsKey("/demo/add"));
    }

    @Test
    void snowFlakeIdsAreUniqueAndIncreasing() {
        // Ten thousand ids in a row must be strictly increasing and distinct, and 32 as the first
        // argument is rejected.
        SnowFlakeID ids = new SnowFlakeID(1, 2);
        Set<Long> seen = new HashSet<>();
        long last = 0;
        for (int i = 0; i < 10000; i++) {
            long id = ids.nextId();
            assertTrue(id > last);
            seen.add(id);
            last = id;
        }
        assertEquals(10000, seen.size());
        assertThrows(IllegalArgumentException.class, () -> new SnowFlakeID(32, 0));
    }
}
