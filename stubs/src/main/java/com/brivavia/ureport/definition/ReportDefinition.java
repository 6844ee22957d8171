/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition;

import java.util.List;
import com.brivavia.ureport.definition.datasource.DatasourceDefinition;
import com.brivavia.ureport.definition.searchform.SearchForm;
import lombok.Data;

@Data
public class ReportDefinition {
    private String reportFullName;
    private List<CellDefinition> cells;
    private List<RowDefinition> rows;
    private List<ColumnDefinition> columns;
    private List<DatasourceDefinition> datasources;
    private SearchForm searchForm;
    private Paper paper;
}
