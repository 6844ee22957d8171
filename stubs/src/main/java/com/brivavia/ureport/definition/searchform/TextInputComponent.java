/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.searchform;

public class TextInputComponent extends InputComponent {

    String inputHtml(RenderContext context) {
        return "<input type='text' id='" + context.buildComponentId(this) + "' name='" + getBindParameter() + "' class='form-control'>";
    }

    public String initJs(RenderContext context) {
        String name = getBindParameter();
        return "formElements.push(function(){return {\"" + name + "\":$(\"input[name='" + name + "']\").val()};});";
    }
}
