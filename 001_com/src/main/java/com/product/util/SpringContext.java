/*
 * Static access to the Spring context plus per-thread session and paging values. The context is
 * set only when HookBean is created as a bean, and getBean needs it. Thread-local values stay on
 * the thread until replaced or removed, and getSession returns null on a thread that never called
 * putSession.
 */
package com.product.util;

import com.product.model.ServiceSession;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 应用上下文与当前线程的会话、分页信息
 */
public class SpringContext {
    private static ApplicationContext applicationContext;

    private static final ThreadLocal<ServiceSession> SESSION = new ThreadLocal<>();
    private static final ThreadLocal<Integer> PAGENO = new ThreadLocal<>();
    private static final ThreadLocal<Integer> PAGESIZE = new ThreadLocal<>();

    /**
     * 由容器注入 ApplicationContext
     */
    public static class HookBean implements ApplicationContextAware {
        @Override
        public void setApplicationContext(ApplicationContext context) throws BeansException {
            // An instance callback writes the static field, so every caller shares the last
            // context handed to any HookBean.
            applicationContext = context;
        }
    }

    public static <T> T getBean(String name, Class<T> requiredType) {
        return applicationContext.getBean(name, requiredType);
    }

    public static ServiceSession getSession() {
        return SESSION.get();
    }

    public static void putSession(ServiceSession session) {
        SESSION.set(session);
    }

    public static void putPageno(Integer pageno) {
        PAGENO.set(pageno);
    }

    public static void removePageno() {
        PAGENO.remove();
    }

    public static void putPageSize(Integer pageSize) {
        PAGESIZE.set(pageSize);
    }

    public static void removePageSize() {
        PAGESIZE.remove();
    }
}
