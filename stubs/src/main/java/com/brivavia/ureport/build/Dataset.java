/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.build;

import java.util.List;

public class Dataset {
    private final String name;
    private final List<?> data;

    public Dataset(String name, List<?> data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public List<?> getData() {
        return data;
    }
}
