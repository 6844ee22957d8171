/*
 * Runs report queries whose SQL is stored in the reportdefine table. query strips an RDS_ prefix
 * from the report code, loads the definition and its condition rows from reportconds for
 * enterprise 0, and builds a bound clause for each supplied parameter matching a condition column.
 * The clauses are substituted into the stored SQL through ParserUtils.parseNameHolder with ${ and
 * } delimiters, keyed by column name, and the result runs with named binds, returning rows as
 * maps.
 */
package com.dorritor.core.ureport.datasource;

import com.alibaba.fastjson.JSON;
import com.product.util.MapAs;
import com.product.util.TypeUtils;
import com.dorritor.core.util.ParserUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

@Component("idasReport")
public class IDasReportDataSource {
    private static final Logger log = LoggerFactory.getLogger(IDasReportDataSource.class);

    /**
     * Dates are bound as strings in this pattern; FastDateFormat is thread-safe, so one instance
     * serves all calls on this singleton component.
     */
    protected final FastDateFormat formatter = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Returns the first matching definition row, or null when no row has that code and enterprise;
     * further matches are ignored.
     */
    private Map<String, Object> getReportMaster(final Long entId, final String reportCode) {
        final String querySQL = "SELECT * FROM reportdefine WHERE reportCode=? AND entId=?";
        log.debug("getReportMaster:{} params(entId={},reportCode={})", querySQL, entId, reportCode);
        List<Map<String, Object>> dataList = jdbcTemplate.queryForList(querySQL, new Object[]{reportCode, entId});
        Optional<Map<String, Object>> optional = dataList.stream().findFirst();
        if (optional.isPresent()) {
            return optional.get();
        }
        return null;
    }

    private List<Map<String, Object>> getReportCondition(final Long entId, final Long reportId) {
        // Ordering by colIndex then dataId fixes the order conditions are processed in, and so
        // which bind name p0, p1, ... each receives.
        final String querySQL = "SELECT * FROM reportconds WHERE reportId=? AND entId=? ORDER BY colIndex,dataId";
        log.debug("getReportCondition:{} params(entId={},reportId={})", querySQL, entId, reportId);
        return jdbcTemplate.queryForList(querySQL, new Object[]{reportId, entId});
    }

    private List<Map<String, Object>> query(final String querySQL) {
        log.debug("query:{}", querySQL);
        return jdbcTemplate.queryForList(querySQL);
    }

    private List<Map<String, Object>> query(final String querySQL, final Map<String, Object> bindValues) {
        log.debug("query:{} binds:{}", querySQL, bindValues);
        // A new NamedParameterJdbcTemplate wraps the shared JdbcTemplate on each call so :name
        // binds can be used.
        return new NamedParameterJdbcTemplate(jdbcTemplate).queryForList(querySQL, bindValues);
    }

    public List<Map<String, Object>> query(final String dataSourceName, String reportCode, final Map<String, Object> parameters) {
        List<Map<String, Object>> response = new ArrayList<>();
        // A leading RDS_ is removed, so "RDS_SALES" and "SALES" load the same definition.
        reportCode = reportCode.startsWith("RDS_") ? reportCode.substring(4) : reportCode;
        log.info("query ---> dsName:{} reportCode:{} parameters:{}", dataSourceName, reportCode, JSON.toJSONStringWithDateFormat(parameters, JSON.DEFFAULT_DATE_FORMAT));
        // Definitions and conditions are always looked up for enterprise 0.
        Map<String, Object> reportMap = getReportMaster(0L, reportCode);
        if (reportMap == null) {
            log.error("未找到报表【{}】的定义信息", reportCode);
            return response;
        }
        // Each of these three checks logs and returns the empty list rather than throwing.
        if (!reportMap.containsKey("querySQL")) {
            log.error("未找到报表【{}】的执行语句配置信息", reportCode);
            return response;
        }
        String querySQL = TypeUtils.castToString(reportMap.get("querySQL"));
        if (StringUtils.isEmpty(querySQL)) {
            log.error("报表【{}】的执行语句配置错误", reportCode);
            return response;
        }
        Long reportId = TypeUtils.castToLong(reportMap.get("dataId"));
        final List<Map<String, Object>> condList = getReportCondition(0L, reportId);
        Map<String, String> paramsMap = new HashMap<>();
        Map<String, Object> bindValues = new HashMap<>();
        // With an empty parameter map the condition rows are not examined and paramsMap stays
        // empty.
        if (parameters.size() > 0) {
            for (Map<String, Object> conditionMap : condList) {
                String colName = TypeUtils.castToString(conditionMap.get("colName"));
                String colNormal = TypeUtils.castToString(conditionMap.get("colNormal"));
                Object value = null;
                if (parameters.containsKey(colName)) {
                    value = parameters.get(colName);
                }
                // A condition whose column has no parameter, or a null value, adds nothing.
                if (value == null) {
                    continue;
                }
                Object bindValue;
                // Dates become formatted strings, the four listed numeric types bind unchanged,
                // and anything else binds as its toString(), except the text undefined in any
                // letter case, which is skipped like a missing value.
                if (value instanceof Date) {
                    bindValue = formatter.format((Date) value);
                } else if (value instanceof Long || value instanceof Integer
                        || value instanceof Float || value instanceof Double) {
                    bindValue = value;
                } else {
                    if ("undefined".equalsIgnoreCase(value.toString())) {
                        continue;
                    }
                    bindValue = value.toString();
                }
                // Bind names follow the count of values bound so far, so skipped conditions leave
                // no gap: the third bound value is p2.
                String bindName = "p" + bindValues.size();
                bindValues.put(bindName, bindValue);
                // Without a colNormal template the clause defaults to an equality test: for column
                // status and bind p0 it becomes " AND status=:p0".
                if (StringUtils.isEmpty(colNormal)) {
                    colNormal = String.format(" AND %1$s=${value}", colName);
                }
                colNormal = ParserUtils.parseNameHolder("${", "}", colNormal, MapAs.of("value", ":" + bindName));
                log.debug("query column:{} condition:{}", colName, colNormal);
                paramsMap.put(colName, colNormal);
            }
        }
        querySQL = ParserUtils.parseNameHolder("${", "}", querySQL, paramsMap);
        log.debug("query reportSQL:{} params:{}", querySQL, JSON.toJSONString(paramsMap));
        // SQL that is empty after substitution runs nothing and returns the empty list.
        if (!StringUtils.isEmpty(querySQL)) {
            response = query(querySQL, bindValues);
        }
        return response;
    }
}
