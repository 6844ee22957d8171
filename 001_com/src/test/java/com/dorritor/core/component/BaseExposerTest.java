/*
 * Drives BaseExposer through a recording handler to check what each operation sends: audit stamps
 * on insert, update and save, key-only deletes, paging defaults on queries, re-queries after the
 * WithReturn calls, and the op-log entries built from the Order annotations. The session set
 * before each test supplies the user code alice that the audit fields and logs expect. The handler
 * keeps only the last params but records every call name in order.
 */
package com.dorritor.core.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dorritor.core.annotation.CreateTime;
import com.dorritor.core.annotation.Creator;
import com.dorritor.core.annotation.Editor;
import com.dorritor.core.annotation.ModelProperty;
import com.dorritor.core.annotation.ModifyTime;
import com.dorritor.core.annotation.OpLog;
import com.dorritor.core.model.OpLogModel;
import com.dorritor.core.service.BaseCompomentHandler;
import com.dorritor.core.service.ILogRecoderService;
import com.product.model.BaseQueryModel;
import com.product.model.ServiceResponse;
import com.product.model.ServiceSession;
import com.product.service.OperationFlag;
import com.product.util.MapAs;
import com.product.util.SpringContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class BaseExposerTest {

    /**
     * Each audit annotation marks a field the exposer stamps; OpLog names id as the table key and
     * name as business and content field, and the ModelProperty note supplies the label 名称 seen in
     * the log text.
     */
    @Data
    @EqualsAndHashCode(callSuper = false)
    @OpLog(required = true, idKey = "id", businessKeys = {"name"}, contentKeys = {"name"})
    public static class Order extends BaseQueryModel {
        private Long id;
        @ModelProperty(note = "名称")
        private String name;
        @Creator
        private String creator;
        @CreateTime
        private Date createtime;
        @Editor
        private String editor;
        @ModifyTime
        private Date modifytime;
    }

    /** Records what BaseExposer hands it and answers with a set response. */
    static class RecordingHandler implements BaseCompomentHandler {
        /**
         * Last call name and its params; the assertions read these after each exposer call.
         */
        String call;
        JSONObject params;
        /**
         * Every call name in order, used to see that a WithReturn insert is followed by a query.
         */
        List<String> calls = new ArrayList<>();
        /**
         * What every call except onQuery returns; tests replace it to drive the WithReturn
         * branches.
         */
        ServiceResponse answer = ServiceResponse.buildSuccess(MapAs.of("orders", List.of(MapAs.of("id", 1), MapAs.of("id", 2))));

        private ServiceResponse record(String name, JSONObject paramsObject) {
            call = name;
            params = paramsObject;
            calls.add(name);
            // onQuery always answers two rows under orders, so view can pick the first one and the
            // re-queries succeed whatever answer holds.
            return "onQuery".equals(name) ? ServiceResponse.buildSuccess(MapAs.of("orders", List.of(MapAs.of("id", 1), MapAs.of("id", 2)))) : answer;
        }

        public String getCollectionName() {
            return "orders";
        }

        public String getKeyfieldName() {
            return "id";
        }

        public ServiceResponse onInsert(ServiceSession session, JSONObject paramsObject) {
            return record("onInsert", paramsObject);
        }

        public ServiceResponse onUpdate(ServiceSession session, JSONObject paramsObject) {
            return record("onUpdate", paramsObject);
        }

        public ServiceResponse onDelete(ServiceSession session, JSONObject paramsObject) {
            return record("onDelete", paramsObject);
        }

        public ServiceResponse onSave(ServiceSession session, JSONObject paramsObject) {
            return record("onSave", paramsObject);
        }

        public ServiceResponse onQuery(ServiceSession session, JSONObject paramsObject) {
            return record("onQuery", paramsObject);
        }

        public <T> List<T> dataQuery(ServiceSession session, JSONObject paramsObject, Class<T> beanClass) {
            record("dataQuery", paramsObject);
            return new ArrayList<>();
        }

        public <T> T dataQueryFirst(ServiceSession session, JSONObject paramsObject, Class<T> beanClass) {
            record("dataQueryFirst", paramsObject);
            return null;
        }
    }

    /**
     * Binds the exposer to Order and RecordingHandler; the insert test expects getBeanClass to
     * return Order.
     */
    static class OrderExposer extends BaseExposer<Order, RecordingHandler> {
        protected String getcollectionName() {
            return "orders";
        }
    }

    private final OrderExposer exposer = new OrderExposer();
    private final RecordingHandler handler = new RecordingHandler();

    /**
     * Puts a session for alice into SpringContext before each test; the exposer's stamps and the
     * op-log test take this user from it.
     */
    @BeforeEach
    void session() {
        ServiceSession session = new ServiceSession();
        session.setUser_code("alice");
        SpringContext.putSession(session);
    }

    /**
     * page_no 3 is set on every order so tests can see whether paging fields are dropped, replaced
     * or kept.
     */
    private static Order order(Long id, String name, String flag) {
        Order order = new Order();
        order.setId(id);
        order.setName(name);
        order.set_flag(flag);
        order.setPage_no(3);
        return order;
    }

    @Test
    void insertAndUpdateStampTheAuditFields() {
        // Insert fills creator, createtime and editor from the session and sends no page_no, so
        // query-model fields do not reach the handler.
        exposer.insert(handler, order(1L, "a", null));
        assertEquals("alice", handler.params.getString("creator"));
        assertNotNull(handler.params.get("createtime"));
        assertEquals("alice", handler.params.getString("editor"));
        assertFalse(handler.params.containsKey("page_no"));
        assertEquals(Order.class, exposer.getBeanClass());

        // Update stamps modifytime but leaves creator unset.
        exposer.update(handler, order(1L, "a", null));
        assertNull(handler.params.get("creator"));
        assertNotNull(handler.params.get("modifytime"));
    }

    @Test
    void saveStampsEachRowByItsFlag() throws Exception {
        exposer.save(handler, List.of(order(1L, "a", "I"), order(2L, "b", "U"), order(3L, "c", null)));
        List<JSONObject> rows = handler.params.getJSONArray("orders").toJavaList(JSONObject.class);
        assertEquals("alice", rows.get(0).getString("creator"));
        assertEquals("I", rows.get(0).getString("_flag"));
        assertNull(rows.get(1).get("creator"));
        assertEquals("alice", rows.get(1).getString("editor"));
        assertNull(rows.get(2).get("editor"));
        // A single model with flag U is sent at the top level rather than under orders, stamped as
        // an update.
        exposer.save(handler, order(4L, "d", "U"));
        assertEquals("alice", handler.params.getString("editor"));
        assertNull(handler.params.get("creator"));
    }

    @Test
    void deleteSendsOnlyTheKey() {
        // With forceKeyDelete at its default, delete sends just {id: 5}; once it is turned off the
        // whole model goes through, so name appears.
        exposer.delete(handler, order(5L, "x", "D"));
        assertEquals(Map.of("id", 5), handler.params);
        exposer.setForceKeyDelete(false);
        exposer.delete(handler, order(5L, "x", null));
        assertEquals("x", handler.params.getString("name"));
    }

    @Test
    void queryPagesAndViewKeepsTheFirstRow() {
        Order model = order(null, "a", null);
        // A negative page_no is raised to 0 and an unset page_size defaults to 20.
        model.setPage_no(-1);
        exposer.query(handler, model);
        assertEquals(0, handler.params.get("page_no"));
        assertEquals(20, handler.params.get("page_size"));
        assertEquals("a", handler.params.get("name"));

        // view asks for one row (page 0, size 1) and unwraps the single map out of the orders
        // list.
        ServiceResponse view = exposer.view(handler, order(null, "a", null));
        assertEquals(0, handler.params.get("page_no"));
        assertEquals(1, handler.params.get("page_size"));
        assertEquals(Map.of("orders", Map.of("id", 1)), view.getData());

        exposer.dataQueryFirst(handler, order(null, "a", null));
        assertEquals(1, handler.params.get("page_size"));

        // Explicit paging from the model (page 2, size 2) passes through unchanged.
        model.setPage_no(2);
        model.setPage_size(2);
        exposer.dataQuery(handler, model);
        assertEquals(List.of(2, 2), List.of(handler.params.get("page_no"), handler.params.get("page_size")));
    }

    @Test
    void withReturnRequeriesByTheReturnedKeys() {
        // When insert answers a list of keys, the exposer re-queries with id $in [7, 8]; page_no 3
        // from the model is kept in that query.
        handler.answer = ServiceResponse.buildSuccess(List.of(7L, 8L));
        exposer.insertWithReturn(handler, order(null, "a", null));
        assertEquals(List.of("onInsert", "onQuery"), handler.calls);
        assertEquals(Map.of("$in", List.of(7L, 8L)), handler.params.get("id"));
        assertEquals(3, handler.params.get("page_no"));

        // A single map answer re-queries by its plain id value, 9.
        handler.answer = ServiceResponse.buildSuccess(MapAs.of("id", 9));
        exposer.updateWithReturn(handler, order(9L, "a", null));
        assertEquals(9, handler.params.get("id"));

        // A bare string answer gives return code 50008, and a failure answer is passed back with
        // its message.
        handler.answer = ServiceResponse.buildSuccess("done");
        assertEquals("50008", exposer.insertWithReturn(handler, order(null, "a", null)).getReturncode());
        handler.answer = ServiceResponse.buildFailure(null, "500", "bad");
        assertEquals("bad", exposer.insertWithReturn(handler, order(null, "a", null)).getMessage());
    }

    @Test
    void opLogBuildsTheEntryForEachOperation() {
        List<OpLogModel> logs = new ArrayList<>();
        OpLogServiceImpl service = new OpLogServiceImpl();
        // Swaps the recorder for a lambda that collects each entry, so the test sees every entry
        // the service produces.
        ReflectionTestUtils.setField(service, "recoder", (ILogRecoderService) logs::add);
        ServiceSession session = SpringContext.getSession();
        // Insert has only a new model, delete only an old one and update both; update's business
        // key shows old -> new under the 名称 label.
        service.logger(session, null, order(1L, "new", null), OperationFlag.Insert);
        service.logger(session, order(1L, "old", null), order(1L, "new", null), OperationFlag.Update);
        service.logger(session, order(1L, "old", null), null, OperationFlag.Delete);
        assertEquals(3, logs.size());
        assertEquals("增加", logs.get(0).getOperType());
        assertEquals(1L, logs.get(0).getTableKey());
        assertEquals("alice", logs.get(0).getOperator());
        assertEquals("new", logs.get(0).getNContent());
        assertEquals("名称:old -> new", logs.get(1).getBusinessKey());
        assertEquals("名称:old", logs.get(1).getOContent());
        assertEquals("删除", logs.get(2).getOperType());
        assertEquals("名称:old", logs.get(2).getOContent());
        // Op ids grow from one entry to the next.
        assertTrue(logs.get(0).getOpId() < logs.get(1).getOpId());
    }
}
