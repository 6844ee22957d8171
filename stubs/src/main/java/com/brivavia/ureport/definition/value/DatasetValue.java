/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.value;

import com.brivavia.ureport.definition.Order;
import com.brivavia.ureport.definition.mapping.MappingType;
import lombok.Data;

@Data
public class DatasetValue implements Value {
    private String datasetName;
    private AggregateType aggregate;
    private String property;
    private Order order;
    private MappingType mappingType;
    private String mappingDataset;
    private String mappingKeyProperty;
    private String mappingValueProperty;
}
