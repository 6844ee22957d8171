/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.dataset;

import java.util.List;
import lombok.Data;

@Data
public class BeanDatasetDefinition implements DatasetDefinition {
    private String name;
    private String method;
    private String clazz;
    private List<Field> fields;
}
