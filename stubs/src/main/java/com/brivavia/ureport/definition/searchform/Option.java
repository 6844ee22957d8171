/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.searchform;

import lombok.Data;

@Data
public class Option {
    private String label;
    private String value;
}
