/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition;

import com.brivavia.ureport.definition.value.Value;
import lombok.Data;

@Data
public class CellDefinition {
    private String name;
    private int rowNumber;
    private int columnNumber;
    private Expand expand;
    private Value value;
    private CellStyle cellStyle;
}
