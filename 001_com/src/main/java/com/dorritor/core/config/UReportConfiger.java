/*
 * Adds UReport's HTML preview action to the Spring context, wired to the report export, build and
 * render beans, and excludes Spring Boot's MongoDB auto-configuration from the application.
 */
package com.dorritor.core.config;

import com.bstek.ureport.build.ReportBuilder;
import com.bstek.ureport.console.html.HtmlPreviewServletAction;
import com.bstek.ureport.export.ExportManager;
import com.bstek.ureport.export.ReportRender;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableAutoConfiguration(exclude={MongoAutoConfiguration.class,MongoDataAutoConfiguration.class})
public class UReportConfiger {
	// This bean is defined only when an ExportManager bean exists. The qualifiers then select the
	// beans named ureport.exportManager, ureport.reportBuilder and ureport.reportRender, and
	// context startup fails if either of the latter two is absent.
	@Bean
	@ConditionalOnBean(ExportManager.class)
	public HtmlPreviewServletAction htmlPreviewServletAction(@Qualifier("ureport.exportManager") ExportManager exportManager,
			@Qualifier("ureport.reportBuilder") ReportBuilder reportBuilder,
			@Qualifier("ureport.reportRender") ReportRender reportRender){
		HtmlPreviewServletAction action=new HtmlPreviewServletAction();
		action.setExportManager(exportManager);
		action.setReportBuilder(reportBuilder);
		action.setReportRender(reportRender);
		return action;
	}
	
}
