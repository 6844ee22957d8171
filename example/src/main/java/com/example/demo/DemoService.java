/*
 * Business component exported under /demo. Each operation hands the model and DemoHandler to a
 * BaseExposer helper. add assigns a fresh id before inserting and logs the insert afterwards.
 */
package com.example.demo;

import com.dorritor.core.annotation.RepositoryRestComponent;
import com.dorritor.core.annotation.RestComponent;
import com.dorritor.core.component.BaseExposer;
import com.dorritor.core.enums.HttpMethod;
import com.dorritor.core.util.SnowFlakeID;
import com.product.model.ServiceResponse;
import com.product.service.OperationFlag;
import com.product.util.SpringContext;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The demo's business component: each method is exported under /demo.
 */
@RepositoryRestComponent(path = "/demo", note = "示例")
public class DemoService extends BaseExposer<DemoModel, DemoHandler> {

    /**
     * The generator is built with the arguments 1 and 1 and lives for as long as this service
     * bean.
     */
    private final SnowFlakeID ids = new SnowFlakeID(1L, 1L);

    @Autowired
    private DemoHandler handler;

    /**
     * Uses the handler's name, "demos", so the results key matches DemoHandler's.
     */
    protected String getcollectionName() {
        return handler.getCollectionName();
    }

    public ServiceResponse add(DemoModel model) {
        // The id must be set first because the handler's INSERT binds id from the row.
        model.setId(ids.nextId());
        ServiceResponse response = insertWithReturn(handler, model);
        // Runs whether or not the response reports success. The earlier model is passed as null
        // because nothing existed before.
        logModel(SpringContext.getSession(), null, model, OperationFlag.Insert);
        return response;
    }

    public ServiceResponse modify(DemoModel model) {
        return updateWithReturn(handler, model);
    }

    public ServiceResponse remove(DemoModel model) {
        return delete(handler, model);
    }

    public ServiceResponse list(DemoModel model) {
        return query(handler, model);
    }

    public ServiceResponse detail(DemoModel model) {
        return view(handler, model);
    }

    @RestComponent(method = HttpMethod.GET, note = "在线检查")
    public String ping() {
        return "pong";
    }
}
