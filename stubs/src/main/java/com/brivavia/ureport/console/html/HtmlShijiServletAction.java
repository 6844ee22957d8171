/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.console.html;

import com.brivavia.ureport.build.ReportBuilder;
import com.brivavia.ureport.export.ExportManager;
import com.brivavia.ureport.export.ReportRender;

import lombok.Setter;

@Setter
public class HtmlShijiServletAction {
    private ExportManager exportManager;
    private ReportBuilder reportBuilder;
    private ReportRender reportRender;
}
