/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.value;

public enum AggregateType {
    select, group, sum, count, avg, max, min
}
