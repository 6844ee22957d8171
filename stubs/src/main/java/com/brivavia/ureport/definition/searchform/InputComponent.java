/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.searchform;

import lombok.Data;

@Data
public abstract class InputComponent implements Component {
    private String label;
    private String bindParameter;
    private String type;
    private LabelPosition labelPosition;

    abstract String inputHtml(RenderContext context);

    public abstract String initJs(RenderContext context);
}
