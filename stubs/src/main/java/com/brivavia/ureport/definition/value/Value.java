/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.value;

/** A cell's value: {@link SimpleValue} or {@link DatasetValue}. */
public interface Value {
}
