/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.dataset;

import java.util.List;

public interface DatasetDefinition {
    String getName();

    List<Field> getFields();
}
