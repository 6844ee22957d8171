/*
 * Imports the request-mapping config, SpringInvoker, both report data sources and the op-log
 * service, and supplies a fresh H2 DataSource with a JdbcTemplate over it, for the Spring tests to
 * import.
 */
package com.dorritor.core;

import com.dorritor.core.component.OpLogServiceImpl;
import com.dorritor.core.config.RequestMappingHandlerConfig;
import com.dorritor.core.ureport.datasource.BeanBuildinDataSource;
import com.dorritor.core.ureport.datasource.IDasReportDataSource;
import com.dorritor.core.util.SpringInvoker;

import java.util.UUID;

import javax.sql.DataSource;

import lombok.Data;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * The framework's beans over an in-memory H2 database holding the report schema and an item table.
 */
@Configuration
@Import({RequestMappingHandlerConfig.class, SpringInvoker.class, IDasReportDataSource.class,
        BeanBuildinDataSource.class, OpLogServiceImpl.class})
public class TestContextConfig {

    // Bean form of an item row, used by the invoker tests as a typed target for JSON conversion.
    @Data
    public static class Item {
        private Long id;
        private String code;
        private String name;
        private Integer amount;
        private String remark;
    }

    @Bean
    public DataSource dataSource() {
        // A random name gives each built context its own in-memory database;
        // DATABASE_TO_UPPER=FALSE keeps unquoted identifiers in the case they are written, and the
        // schema script runs before the data script.
        return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).setName(UUID.randomUUID() + ";DATABASE_TO_UPPER=FALSE")
                .addScript("db/report-schema.sql").addScript("test-data.sql").build();
    }

    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }
}
