/*
 * Registers three Spring beans: a SpringContext.HookBean, a MessageSourceHelper backed by
 * classpath message bundles, and a fallback RequestMappingHandlerMapping. The class declares the
 * lowest auto-configuration order and placement after the web MVC configuration, so the
 * conditional mapping bean is weighed against what that configuration registers.
 */
package com.dorritor.core.config;

import com.product.language.MessageSourceHelper;
import com.product.util.SpringContext;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
@AutoConfigureOrder(Integer.MAX_VALUE)
@AutoConfigureAfter(WebMvcAutoConfiguration.EnableWebMvcConfiguration.class)
public class RequestMappingHandlerConfig {
	@Bean
	SpringContext.HookBean springContextHookBean(){
		return new SpringContext.HookBean();
	}

	@Bean
	MessageSourceHelper messageSourceHelper() {
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		// Bundles are looked up on the classpath from this base name, for example
		// i18n/messages.properties plus locale variants such as i18n/messages_de.properties.
		messageSource.setBasename("i18n/messages");
		messageSource.setDefaultEncoding("UTF-8");
		MessageSourceHelper helper = new MessageSourceHelper();
		helper.setMessageSource(messageSource);
		return helper;
	}
	
	/**
	 * This bean is created only when no other RequestMappingHandlerMapping bean is defined, so an
	 * existing MVC mapping takes precedence over this plain instance.
	 */
	@Bean
    @ConditionalOnMissingBean(RequestMappingHandlerMapping.class)
    public RequestMappingHandlerMapping requestMappingHandlerMapping() {
        return new RequestMappingHandlerMapping();
    }
}
