/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.searchform;

import com.brivavia.ureport.build.Dataset;

import java.util.Map;

public class RenderContext {
    private final Map<String, Dataset> datasetMap;
    private int componentCount;

    public RenderContext(Map<String, Dataset> datasetMap) {
        this.datasetMap = datasetMap;
    }

    public String buildComponentId(Component component) {
        return "component" + (++componentCount);
    }

    public Dataset getDataset(String name) {
        return datasetMap.get(name);
    }
}
