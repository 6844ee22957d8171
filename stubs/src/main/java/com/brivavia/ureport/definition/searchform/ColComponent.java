/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.searchform;

import java.util.List;
import lombok.Data;

@Data
public class ColComponent implements Component {
    private int size;
    private List<Component> children;
}
