/*
 * Calls beans through SpringInvoker by a bean.method string, checking that JSON keys are turned
 * into typed arguments, that errors come back as failure responses instead of exceptions, and how
 * the other invoke overloads resolve and report the target. DemoBean is registered in the test
 * context next to the imported framework beans.
 */
package com.dorritor.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritor.core.TestContextConfig;
import com.dorritor.core.TestContextConfig.Item;
import com.dorritor.core.deserializer.BeanDeserializer;
import com.dorritor.core.deserializer.DeserializerConfig;
import com.product.exception.ServiceRuntimeException;
import com.product.model.ServiceResponse;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(SpringInvokerTest.Config.class)
class SpringInvokerTest {

    /**
     * Money has no setters and only a one-argument constructor, so the test supplies its own
     * deserializer for it.
     */
    public static class Money {
        final long cents;

        Money(long cents) {
            this.cents = cents;
        }
    }

    public static class DemoBean {
        /**
         * Returns every argument under its own key so the test can check how each was converted.
         */
        public Map<String, Object> echo(String text, Integer count, Long id, Date day, JSONObject extra, Item item,
                List<Item> items, Money money) {
            Map<String, Object> response = new HashMap<>();
            response.put("text", text);
            response.put("count", count);
            response.put("id", id);
            response.put("day", day);
            response.put("extra", extra);
            response.put("item", item);
            response.put("items", items);
            response.put("cents", money.cents);
            return response;
        }

        public String fail(String text) {
            throw new ServiceRuntimeException("broken " + text);
        }

        public String hello() {
            return "hello";
        }
    }

    @Import(TestContextConfig.class)
    static class Config {
        @Bean
        DemoBean demoBean() {
            return new DemoBean();
        }
    }

    @Autowired
    SpringInvoker invoker;

    @Test
    @SuppressWarnings("unchecked")
    void jsonKeysBecomeTypedArguments() {
        // Registers on the global instance a converter for Money that reads euros and multiplies
        // by 100, so {'euros':2} gives 200 cents.
        DeserializerConfig.getGlobalInstance().put(Money.class, new BeanDeserializer() {
            public Object deserializer(JSONObject jsonObject) {
                return new Money(jsonObject.getLongValue("euros") * 100);
            }

            public Class<?> supportType() {
                return Money.class;
            }
        });
        // fastjson accepts single-quoted JSON; each key lines up with an echo parameter, and the
        // date string, nested object and array become Date, Item and List<Item>.
        JSONObject params = JSON.parseObject("{'text':'hi','count':3,'id':5,'day':'2024-01-02','extra':{'k':1},"
                + "'item':{'code':'a1'},'items':[{'code':'b1'},{'code':'b2'}],'money':{'euros':2}}");
        Map<String, Object> result = (Map<String, Object>) invoker.invoke("demoBean.echo", params);
        assertEquals("hi", result.get("text"));
        assertEquals(3, result.get("count"));
        assertEquals(5L, result.get("id"));
        assertTrue(result.get("day") instanceof Date);
        assertEquals(1, ((JSONObject) result.get("extra")).get("k"));
        assertEquals("a1", ((Item) result.get("item")).getCode());
        assertEquals("b2", ((List<Item>) result.get("items")).get(1).getCode());
        assertEquals(200L, result.get("cents"));
    }

    @Test
    void failuresComeBackAsFailureResponses() {
        // An unknown method gives a response whose message names the bean class and the method.
        ServiceResponse unknown = (ServiceResponse) invoker.invoke("demoBean.missing", new JSONObject());
        assertEquals("组件 DemoBean 中未找到方法 missing", unknown.getMessage());
        // A ServiceRuntimeException from the bean becomes return code 50000 carrying its message.
        ServiceResponse thrown = (ServiceResponse) invoker.invoke("demoBean.fail", JSON.parseObject("{'text':'x'}"));
        assertEquals("50000", thrown.getReturncode());
        assertEquals("broken x", thrown.getMessage());
    }

    @Test
    void fourArgumentFormHandsBackBeanAndMethodAndVarargsFormResolvesTheName() {
        AtomicReference<Object> bean = new AtomicReference<>();
        AtomicReference<Method> method = new AtomicReference<>();
        // The four-argument form also stores the resolved bean and Method in the given references.
        assertEquals("hello", invoker.invoke("demoBean.hello", new JSONObject(), bean, method));
        assertTrue(bean.get() instanceof DemoBean);
        assertEquals("hello", method.get().getName());
        // The varargs form takes either bean.method plus arguments, or the bean name and method
        // name as two values; an unknown method still yields a ServiceResponse.
        assertEquals("hello", invoker.invoke("demoBean.hello", ""));
        assertEquals("hello", invoker.invoke("demoBean", "hello"));
        assertSame(ServiceResponse.class, invoker.invoke("demoBean.missing", "").getClass());
    }
}
