/*
 * Paging defaults: page number 0, page size 20.
 */
package com.product.model;

public class BeanConstant {

    public static class QueryPage {
        public static final int DEFAULT_PAGENO = 0;
        public static final int DEFAULT_PAGESIZE = 20;
    }
}
