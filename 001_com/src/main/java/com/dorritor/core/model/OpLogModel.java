/*
 * Plain record of one logged operation; Lombok @Data generates accessors, equals, hashCode and
 * toString, and the last three fields are package-private.
 */
package com.dorritor.core.model;

import java.util.Date;

import lombok.Data;

@Data
public class OpLogModel {
    private Long opId;
    // 对应表的主键
    private Long tableKey;
    private String operator;
    private Date operatDate;
    private String oContent;
    private String nContent;
    private String operType;
    private String businessKey;
    private String moduleCode;
    String companyCode;
    String marketCode;
    String terminalCode;
}
