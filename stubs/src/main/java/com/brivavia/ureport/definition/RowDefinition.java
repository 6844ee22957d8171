/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition;

import lombok.Data;

@Data
public class RowDefinition {
    private int rowNumber;
    private int height;
    private Band band;
}
