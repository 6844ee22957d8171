package com.product.model;

public class BeanConstant {

    public static class QueryPage {
        /** 页码从 1 开始 */
        public static final int DEFAULT_PAGENO = 1;
        public static final int DEFAULT_PAGESIZE = 20;
    }
}
