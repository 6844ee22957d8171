/*
 * Spring component behind the demo table. Insert, update and delete run parameterised SQL through
 * JdbcTemplate. Queries go through JdbcTemplateQuery against the "demo" table and map rows to the
 * requested bean class. Save is always refused.
 */
package com.example.demo;

import com.alibaba.fastjson.JSONObject;
import com.dorritor.core.service.BaseCompomentHandler;
import com.product.model.ServiceResponse;
import com.product.model.ServiceSession;
import com.product.query.JdbcTemplateQuery;
import com.product.util.MapAs;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Writes the demo table with parameters and reads it through JdbcTemplateQuery.
 */
@Component
public class DemoHandler implements BaseCompomentHandler {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * "demos" is the response key for query results and also DemoService's collection name; it
     * differs from the table name "demo".
     */
    public String getCollectionName() {
        return "demos";
    }

    public String getKeyfieldName() {
        return "id";
    }

    public ServiceResponse onInsert(ServiceSession session, JSONObject row) {
        // The eight placeholders follow the column order. fastjson's getters return null for
        // absent keys, so missing fields are bound as SQL NULL.
        jdbcTemplate.update("INSERT INTO demo (id, name, amount, remark, creator, createtime, modifier, modifytime) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                row.getLong("id"), row.getString("name"), row.getInteger("amount"), row.getString("remark"),
                row.getString("creator"), row.getDate("createtime"), row.getString("modifier"), row.getDate("modifytime"));
        // The data is a one-element list holding the new id.
        return ServiceResponse.buildSuccess(List.of(row.getLong("id")));
    }

    public ServiceResponse onUpdate(ServiceSession session, JSONObject row) {
        // creator and createtime are not in the SET list, so an update keeps the original creation
        // stamp. id is used only to find the row.
        jdbcTemplate.update("UPDATE demo SET name = ?, amount = ?, remark = ?, modifier = ?, modifytime = ? WHERE id = ?",
                row.getString("name"), row.getInteger("amount"), row.getString("remark"),
                row.getString("modifier"), row.getDate("modifytime"), row.getLong("id"));
        return ServiceResponse.buildSuccess(MapAs.of("id", row.getLong("id")));
    }

    public ServiceResponse onDelete(ServiceSession session, JSONObject key) {
        // The data is the affected row count, which is 0 when no row has that id.
        return ServiceResponse.buildSuccess(jdbcTemplate.update("DELETE FROM demo WHERE id = ?", key.getLong("id")));
    }

    public ServiceResponse onSave(ServiceSession session, JSONObject rows) {
        // Every save reports failure code 50000.
        return ServiceResponse.buildFailure(session, "50000", "save is not offered by the demo");
    }

    public ServiceResponse onQuery(ServiceSession session, JSONObject params) {
        // Rows are mapped to DemoModel and returned under the key "demos".
        return ServiceResponse.buildSuccess(MapAs.of(getCollectionName(), dataQuery(session, params, DemoModel.class)));
    }

    /**
     * A new JdbcTemplateQuery is built per call. params carry the conditions, fields, order and
     * paging keys that the query reads.
     */
    public <T> List<T> dataQuery(ServiceSession session, JSONObject params, Class<T> beanClass) {
        return JdbcTemplateQuery.with(jdbcTemplate).query(session, params, "demo", beanClass);
    }

    public <T> T dataQueryFirst(ServiceSession session, JSONObject params, Class<T> beanClass) {
        return JdbcTemplateQuery.with(jdbcTemplate).queryFirst(session, params, "demo", beanClass);
    }
}
