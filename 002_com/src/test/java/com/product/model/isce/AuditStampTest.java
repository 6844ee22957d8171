/*
 * Checks which audit fields BaseExposer's insert and update stamp on each model family. A proxy
 * handler captures the JSONObject it is sent. Before each test a session with user code "bob" is
 * put into SpringContext, and the stamps are expected to carry that code.
 */
package com.product.model.isce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.dorritor.core.component.BaseExposer;
import com.dorritor.core.service.BaseCompomentHandler;
import com.product.model.BaseQueryModel;
import com.product.model.ServiceResponse;
import com.product.model.ServiceSession;
import com.product.util.SpringContext;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AuditStampTest {

    private JSONObject sent;
    /**
     * Every handler method stores its second argument as the sent row and reports success, so each
     * call overwrites sent.
     */
    private final BaseCompomentHandler handler = (BaseCompomentHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {BaseCompomentHandler.class}, (proxy, method, args) -> {
                sent = (JSONObject) args[1];
                return ServiceResponse.buildSuccess(null);
            });

    /**
     * The smallest concrete exposer; its collection name is "rows".
     */
    static class Exposer<T extends BaseQueryModel> extends BaseExposer<T, BaseCompomentHandler> {
        protected String getcollectionName() {
            return "rows";
        }
    }

    @BeforeEach
    void session() {
        ServiceSession session = new ServiceSession();
        session.setUser_code("bob");
        SpringContext.putSession(session);
    }

    @Test
    void businessModelsGetCreatorAndEditorStamped() {
        // An insert on a business model stamps the creator and the modifier, each with its time.
        new Exposer<BaseBusinessModel>().insert(handler, new BaseBusinessModel());
        assertEquals("bob", sent.getString("creator"));
        assertNotNull(sent.get("createtime"));
        assertEquals("bob", sent.getString("modifier"));
        assertNotNull(sent.get("modifytime"));
        // An update stamps only the modifier, so creator is absent.
        new Exposer<BaseBusinessModel>().update(handler, new BaseBusinessModel());
        assertNull(sent.get("creator"));
        assertEquals("bob", sent.getString("modifier"));
    }

    @Test
    void sheetModelsGetOnlyTheirEditorStamped() {
        // Sheet heads get an editor and an edit date on insert but no checker.
        new Exposer<BaseSheetHeadModel>().insert(handler, new BaseSheetHeadModel());
        assertEquals("bob", sent.getString("editor"));
        assertNotNull(sent.get("editdate"));
        assertNull(sent.get("checker"));
        new Exposer<BaseSheetModel>().update(handler, new BaseSheetModel());
        assertEquals("bob", sent.getString("editor"));
        BaseSheetItemModel item = new BaseSheetItemModel();
        item.setSheetid("S1");
        // A sheet item carries no stamps. A size of 1 shows that only sheetid was sent and that
        // null fields are left out.
        new Exposer<BaseSheetItemModel>().insert(handler, item);
        assertEquals("S1", sent.getString("sheetid"));
        assertEquals(1, sent.size());
    }
}
