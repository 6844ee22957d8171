/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.provider.report.file;

import lombok.Setter;

@Setter
public class FileReportProvider {
    private String fileStoreDir;
}
