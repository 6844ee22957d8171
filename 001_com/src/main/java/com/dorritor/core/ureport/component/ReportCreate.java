/*
 * Builds a fixed three-column report definition in memory and writes it out as XML through the
 * inherited writerXML. onCreate runs the steps in a set order: datasource and dataset, then cells,
 * rows, columns and paper, each filling its own part of the same ReportDefinition. Row 1 holds
 * literal header labels and row 2 holds cells bound to the properties of the bean dataset declared
 * in onSetDataSource. Both the dataset name and the property names must therefore match across
 * those two methods.
 */
package com.dorritor.core.ureport.component;

import com.bstek.ureport.definition.Alignment;
import com.bstek.ureport.definition.Border;
import com.bstek.ureport.definition.BorderStyle;
import com.bstek.ureport.definition.CellDefinition;
import com.bstek.ureport.definition.CellStyle;
import com.bstek.ureport.definition.ColumnDefinition;
import com.bstek.ureport.definition.Expand;
import com.bstek.ureport.definition.HtmlReportAlign;
import com.bstek.ureport.definition.Order;
import com.bstek.ureport.definition.Orientation;
import com.bstek.ureport.definition.PagingMode;
import com.bstek.ureport.definition.Paper;
import com.bstek.ureport.definition.PaperType;
import com.bstek.ureport.definition.ReportDefinition;
import com.bstek.ureport.definition.RowDefinition;
import com.bstek.ureport.definition.dataset.BeanDatasetDefinition;
import com.bstek.ureport.definition.dataset.DatasetDefinition;
import com.bstek.ureport.definition.dataset.Field;
import com.bstek.ureport.definition.datasource.DatasourceDefinition;
import com.bstek.ureport.definition.datasource.SpringBeanDatasourceDefinition;
import com.bstek.ureport.definition.mapping.MappingType;
import com.bstek.ureport.definition.value.AggregateType;
import com.bstek.ureport.definition.value.DatasetValue;
import com.bstek.ureport.definition.value.SimpleValue;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportCreate extends ReportWriter{

    protected final static Logger logger = LoggerFactory.getLogger("ReportCreate");


    /**
     * Declares one Spring bean datasource holding one bean dataset, "loadReportData", with the
     * fields id, name and salary. The dataset name is the one the row-2 cells reference in
     * onSetCells, so renaming it here means renaming it there too.
     */
    protected void onSetDataSource(ReportDefinition report){
        List<DatasourceDefinition> datasources = new ArrayList<>();
        SpringBeanDatasourceDefinition dataSource3 = new SpringBeanDatasourceDefinition();
        datasources.add(dataSource3);
        dataSource3.setName("beanSource");
        dataSource3.setBeanId("beanBuildinDataSource");

        List<DatasetDefinition> datasets = new ArrayList<>();
        dataSource3.setDatasets(datasets);

        BeanDatasetDefinition dataset1 = new BeanDatasetDefinition();
        dataset1.setName("loadReportData");
        dataset1.setMethod("buildReport");
        dataset1.setClazz("com.dorritor.ureport.entity.User");
        List<Field> fields = new ArrayList<Field>();
        Field field1 = new Field("id");
        Field field2 = new Field("name");
        Field field3 = new Field("salary");
        fields.add(field1);
        fields.add(field2);
        fields.add(field3);
        dataset1.setFields(fields);
        datasets.add(dataset1);
        report.setDatasources(datasources);
    }

    /**
     * Row 1 gets three static labels in A1 to C1, and row 2 gets three dataset-bound cells. Every
     * cell's row and column number must match a row from onSetRows and a column from onSetColumns.
     */
    protected void onSetCells(ReportDefinition report){
        List<CellDefinition> cells = new ArrayList<>();

        CellDefinition row1Cell1 = new CellDefinition();
        CellDefinition row1Cell2 = new CellDefinition();
        CellDefinition row1Cell3 = new CellDefinition();
        row1Cell1.setExpand(Expand.None);
        row1Cell1.setName("A1");
        row1Cell1.setRowNumber(1);
        row1Cell1.setColumnNumber(1);
        row1Cell1.setValue(new SimpleValue("工号"));

        // The same style instance, with 10-point centered text, a white background given as an
        // "R,G,B" string and one solid black border object on all four sides, is passed to all six
        // cells.
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFontSize(10);
        cellStyle.setBgcolor("255,255,255");
        cellStyle.setAlign(Alignment.center);
        cellStyle.setValign(Alignment.middle);
        Border border = new Border();
        border.setWidth(1);
        border.setStyle(BorderStyle.solid);
        border.setColor("0,0,0");
        cellStyle.setLeftBorder(border);
        cellStyle.setRightBorder(border);
        cellStyle.setTopBorder(border);
        cellStyle.setBottomBorder(border);
        row1Cell1.setCellStyle(cellStyle);

        row1Cell2.setExpand(Expand.None);
        row1Cell2.setName("B1");
        row1Cell2.setRowNumber(1);
        row1Cell2.setColumnNumber(2);
        row1Cell2.setValue(new SimpleValue("姓名"));
        row1Cell2.setCellStyle(cellStyle);

        row1Cell3.setExpand(Expand.None);
        row1Cell3.setName("C1");
        row1Cell3.setRowNumber(1);
        row1Cell3.setColumnNumber(3);
        row1Cell3.setValue(new SimpleValue("薪水"));
        row1Cell3.setCellStyle(cellStyle);

        cells.add(row1Cell1);cells.add(row1Cell2);cells.add(row1Cell3);

        CellDefinition rowCell;
        // The order must match the header labels in A1 to C1, and the array length must match the
        // loop bound of 3.
        String[] properties = {"id", "name", "salary"};

        // The loop produces columns 1 to 3 of row 2. For example, i = 0 gives column 1, name
        // "A2" and property "id", and i = 2 gives column 3, name "C2" and property "salary".
        for (int i = 0; i < 3; i++) {
            rowCell = new CellDefinition();
            // Down expansion repeats the cell below itself once for each value the dataset yields,
            // unlike the fixed header cells.
            rowCell.setExpand(Expand.Down);
            rowCell.setName(String.format("%1$s2", (char) ('A' + i)));
            rowCell.setRowNumber(2);
            rowCell.setColumnNumber(i + 1);
            rowCell.setCellStyle(cellStyle);
            DatasetValue value = new DatasetValue();
            value.setDatasetName("loadReportData");
            // select lists each value of the property rather than aggregating it, and Order.none
            // keeps the dataset's own order.
            value.setAggregate(AggregateType.select);
            value.setProperty(properties[i]);
            value.setOrder(Order.none);
            value.setMappingType(MappingType.simple);
            rowCell.setValue(value);
            cells.add(rowCell);
        }
        report.setCells(cells);
    }

    /**
     * Two rows of height 18, numbered 1 and 2 to match the header row and the data row of
     * onSetCells.
     */
    protected void onSetRows(ReportDefinition report){
        List<RowDefinition> rows = new ArrayList<>();
        RowDefinition row1 = new RowDefinition();
        row1.setRowNumber(1);
        row1.setHeight(18);
        RowDefinition row2 = new RowDefinition();
        row2.setRowNumber(2);
        row2.setHeight(18);
        rows.add(row1);rows.add(row2);
        report.setRows(rows);
    }

    /**
     * Three columns of width 80, numbered 1 to 3 to match the cell columns.
     */
    protected void onSetColumns(ReportDefinition report){
        List<ColumnDefinition> columns = new ArrayList<>();
        ColumnDefinition column1 = new ColumnDefinition();
        ColumnDefinition column2 = new ColumnDefinition();
        ColumnDefinition column3 = new ColumnDefinition();
        column1.setColumnNumber(1);
        column1.setWidth(80);
        column2.setColumnNumber(2);
        column2.setWidth(80);
        column3.setColumnNumber(3);
        column3.setWidth(80);
        columns.add(column1);columns.add(column2);columns.add(column3);
        report.setColumns(columns);
    }

    /**
     * Describes an A4 portrait page, 595 by 842 in the paper's units, with margins of 90 at the
     * sides and 72 at the top and bottom, fitpage paging and no fixed rows.
     */
    protected void setPaper(ReportDefinition report){
        Paper paper = new Paper();
        paper.setPaperType(PaperType.A4);
        paper.setLeftMargin(90);
        paper.setRightMargin(90);
        paper.setTopMargin(72);
        paper.setBottomMargin(72);
        paper.setPagingMode(PagingMode.fitpage);
        paper.setFixRows(0);
        paper.setWidth(595);
        paper.setHeight(842);
        paper.setOrientation(Orientation.portrait);
        paper.setHtmlReportAlign(HtmlReportAlign.left);
        paper.setBgImage("");
        paper.setHtmlIntervalRefreshValue(0);
        paper.setColumnEnabled(false);
        report.setPaper(paper);
    }

    /**
     * Each step sets its part on the same report object, and writing needs all of them because the
     * writer reads cells, rows, columns, datasources and paper.
     */
    public ReportDefinition onCreate(){
        ReportDefinition report = new ReportDefinition();
        onSetDataSource(report);
        onSetCells(report);
        onSetRows(report);
        onSetColumns(report);
        setPaper(report);
        report.setReportFullName("beanReport001");
        return report;
    }

    /**
     * The output file is resolved against the working directory, and writerXML creates it if it is
     * missing.
     */
    public static void main(String[] args) {
        ReportCreate create = new ReportCreate();
        ReportDefinition report = create.onCreate();
        create.writerXML(report, "test.ureport.xml");
    }

}
