package com.dorritor.core.ureport.config;

import com.bstek.ureport.console.UReportServlet;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@ImportResource("classpath:context.xml")
@Configuration
@ConditionalOnProperty(prefix = "ureport", name = "enabled", havingValue = "true")
public class UreportConfig {

    //注册内置Servlet
    @Bean
    public ServletRegistrationBean ureportServlet() {
        ServletRegistrationBean servletRegistrationBean = new ServletRegistrationBean(new UReportServlet());
        // Every request path below /ureport reaches this single servlet instance.
        servletRegistrationBean.addUrlMappings("/ureport/*");
        return servletRegistrationBean;
    }
}
