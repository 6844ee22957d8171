/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition;

import lombok.Data;

@Data
public class Paper {
    private PaperType paperType;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;
    private PagingMode pagingMode;
    private int fixRows;
    private int width;
    private int height;
    private Orientation orientation;
    private HtmlReportAlign htmlReportAlign;
    private String bgImage;
    private int htmlIntervalRefreshValue;
    private boolean columnEnabled;
}
