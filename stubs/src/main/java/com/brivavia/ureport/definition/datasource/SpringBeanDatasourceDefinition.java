/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.datasource;

import java.util.List;
import com.brivavia.ureport.definition.dataset.DatasetDefinition;
import lombok.Data;

@Data
public class SpringBeanDatasourceDefinition implements DatasourceDefinition {
    private String name;
    private String beanId;
    private List<DatasetDefinition> datasets;

    @Override
    public DatasourceType getType() {
        return DatasourceType.spring;
    }
}
