/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition;

import lombok.Data;

@Data
public class CellStyle {
    private Integer fontSize;
    private String bgcolor;
    private Alignment align;
    private Alignment valign;
    private String format;
    private Border leftBorder;
    private Border rightBorder;
    private Border topBorder;
    private Border bottomBorder;
}
