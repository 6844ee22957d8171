/*
 * Demo row with name, amount and remark on top of the business audit fields. OpLog asks for
 * logging keyed by id, with name as the business key and amount as logged content.
 */
package com.example.demo;

import com.dorritor.core.annotation.ModelProperty;
import com.dorritor.core.annotation.OpLog;
import com.product.model.isce.BaseBusinessModel;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@OpLog(required = true, idKey = "id", collectionName = "demo", businessKeys = {"name"}, contentKeys = {"amount"}, name = "示例")
public class DemoModel extends BaseBusinessModel {
    @ModelProperty(note = "名称")
    private String name;
    @ModelProperty(note = "数量")
    private Integer amount;
    @ModelProperty(note = "备注")
    private String remark;
}
