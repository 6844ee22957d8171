/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.searchform;

import java.util.List;
import lombok.Data;

@Data
public class SearchForm {
    private List<Component> components;
}
