/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.datasource;

public enum DatasourceType {
    jdbc, spring, buildin
}
