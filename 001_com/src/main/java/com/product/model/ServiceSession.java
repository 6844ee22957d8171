/*
 * Lombok bean of caller identity and locale; SpringContext keeps one per thread.
 */
package com.product.model;

import lombok.Data;

/**
 * 调用者的会话信息
 */
@Data
public class ServiceSession {
    private Long ent_id;
    private Long user_id;
    private String user_name;
    private String user_code;
    private String locale;
    private String erpCode;
    private String shop_code;
}
