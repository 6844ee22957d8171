package com.dorritor.core.config;

import com.brivavia.ureport.build.ReportBuilder;
import com.brivavia.ureport.console.html.HtmlShijiServletAction;
import com.brivavia.ureport.export.ExportManager;
import com.brivavia.ureport.export.ReportRender;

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
	@Bean
	@ConditionalOnBean(ExportManager.class)
	public HtmlShijiServletAction gridFsTemplate(@Qualifier("ureport.exportManager") ExportManager exportManager,
			@Qualifier("ureport.reportBuilder") ReportBuilder reportBuilder,
			@Qualifier("ureport.reportRender") ReportRender reportRender){
		HtmlShijiServletAction ss=new HtmlShijiServletAction();
		ss.setExportManager(exportManager);
		ss.setReportBuilder(reportBuilder);
		ss.setReportRender(reportRender);
		return ss;
	}
	
}
