/*
 * Builds the parts of a report definition for subclasses: a search form, a bean dataset and
 * datasource, a header-plus-body grid, a default cell style and a default paper.
 * generateSearchForm first passes the parameter list through the abstract
 * onBeforeGenerateSearchForm hook. It then turns each item into a component through the
 * overridable onGenerateSearchFormItem and lays the components out in grid rows. getDefaultGrid
 * replaces the report's cell, row and column lists and names cells through getCellName and
 * getColumnName. It returns the Field list that getBeanDatasetDefinition accepts.
 */
package com.dorritor.core.ureport.component;

import com.alibaba.fastjson.util.TypeUtils;
import com.bstek.ureport.definition.Alignment;
import com.bstek.ureport.definition.Band;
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
import com.bstek.ureport.definition.searchform.Align;
import com.bstek.ureport.definition.searchform.ColComponent;
import com.bstek.ureport.definition.searchform.Component;
import com.bstek.ureport.definition.searchform.GridComponent;
import com.bstek.ureport.definition.searchform.LabelPosition;
import com.bstek.ureport.definition.searchform.ResetButtonComponent;
import com.bstek.ureport.definition.searchform.SearchForm;
import com.bstek.ureport.definition.searchform.SubmitButtonComponent;
import com.bstek.ureport.definition.value.AggregateType;
import com.bstek.ureport.definition.value.DatasetValue;
import com.bstek.ureport.definition.value.SimpleValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.util.StringUtils;

/**
 * report service base class
 */
public abstract class AbstractReportService extends ReportWriter {
    /**
     * 生成搜索窗口前； 提供给业务子类来批量改变搜索条件；
     *
     * @param reportParams
     * @return
     */
    protected abstract List<Map<String, Object>> onBeforeGenerateSearchForm(List<Map<String, Object>> reportParams);

    /**
     * 生成搜索窗口时，每一项搜索条件的代码生成；
     * 目前为默认方式；
     *
     * @param entId     商户号
     * @param paramItem 每一项SearchFormParam的数据
     * @return 每项SearchFormParam生成的组件
     */
    protected Component onGenerateSearchFormItem(Long entId, Map<String, Object> paramItem) {
        // Default item: the map's "name" becomes the bound parameter and "desc" the label.
        // Subclasses can override this to use entId or other keys.
        String bindParameter = TypeUtils.castToString(paramItem.get("name"));
        String label = TypeUtils.castToString(paramItem.get("desc"));
        return createTextInput(bindParameter, label, LabelPosition.left);
    }

    /**
     * 生成搜索窗体；
     *
     * @param entId      商户号
     * @param paramsList 参数列表，对应于参数表
     * @return 返回的SearchForm实例；
     */
    public SearchForm generateSearchForm(Long entId, List<Map<String, Object>> paramsList) {
        // The hook's return value replaces the input list, and the loop below calls size() on it,
        // so the hook must return a list and not null.
        paramsList = onBeforeGenerateSearchForm(paramsList);
        List<Component> searchComponents = new ArrayList<Component>();
        // Each button is built once and placed in exactly one column by whichever layout branch
        // runs below.
        SubmitButtonComponent submitBtn = createSubmitButton("执行查询", "btn-default", "Submit-button", Align.left);
        ResetButtonComponent resetBtn = createResetButton("清空条件", "btn-default", "Reset-button", Align.left);
        List<Component> componentList = new ArrayList<>();
        // Components keep the order of the parameter list, and that order decides their place in
        // the rows.
        for (int i = 0; i < paramsList.size(); i++) {
            Map<String, Object> paramItem = paramsList.get(i);
            Component component = onGenerateSearchFormItem(entId, paramItem);
            componentList.add(component);
        }
        // With 0 to 3 items everything fits in one grid row. Exactly 4 items gives two rows of
        // two, and 5 or more gives rows of three.
        if (componentList.size() < 4) { //不超过3项，一行显示完成；
            if (componentList.size() < 1) {
                // With no search items the row holds only the submit button, in a column created
                // with argument 1, and no reset button is added.
                List<ColComponent> colsList = new ArrayList<>();
                List<Component> children = Arrays.asList(submitBtn);
                ColComponent colComponent = createColComponent(1, children);
                colsList.add(colComponent);
                GridComponent gridComponent = createGridComponent(colsList);
                searchComponents.add(gridComponent);
            } else if (componentList.size() < 2) {
                List<ColComponent> colsList = new ArrayList<>();
                // One item: the input column is created with argument 4, followed by submit and
                // reset columns created with 2 each.
                ColComponent colFirstComponent = createColComponent(4, Arrays.asList(componentList.get(0)));
                ColComponent colNextComponent = createColComponent(2, Arrays.asList(submitBtn));
                ColComponent colLastComponent = createColComponent(2, Arrays.asList(resetBtn));
                colsList.add(colFirstComponent);
                colsList.add(colNextComponent);
                colsList.add(colLastComponent);
                GridComponent gridComponent = createGridComponent(colsList);
                searchComponents.add(gridComponent);
            } else if (componentList.size() < 3) {
                List<ColComponent> colsList = new ArrayList<>();
                ColComponent colFirstComponent = createColComponent(4, Arrays.asList(componentList.get(0)));
                ColComponent colSecondComponent = createColComponent(4, Arrays.asList(componentList.get(1)));
                ColComponent colNextComponent = createColComponent(2, Arrays.asList(submitBtn));
                ColComponent colLastComponent = createColComponent(2, Arrays.asList(resetBtn));
                colsList.add(colFirstComponent);
                colsList.add(colSecondComponent);
                colsList.add(colNextComponent);
                colsList.add(colLastComponent);
                GridComponent gridComponent = createGridComponent(colsList);
                searchComponents.add(gridComponent);
            } else {
                // Three items: three input columns with argument 4 each, then submit and reset
                // with 2 each, giving five columns in one grid.
                List<ColComponent> colsList = new ArrayList<>();
                ColComponent colFirstComponent = createColComponent(4, Arrays.asList(componentList.get(0)));
                ColComponent colSecondComponent = createColComponent(4, Arrays.asList(componentList.get(1)));
                ColComponent colThirdComponent = createColComponent(4, Arrays.asList(componentList.get(2)));
                ColComponent colNextComponent = createColComponent(2, Arrays.asList(submitBtn));
                ColComponent colLastComponent = createColComponent(2, Arrays.asList(resetBtn));
                colsList.add(colFirstComponent);
                colsList.add(colSecondComponent);
                colsList.add(colThirdComponent);
                colsList.add(colNextComponent);
                colsList.add(colLastComponent);
                GridComponent gridComponent = createGridComponent(colsList);
                searchComponents.add(gridComponent);
            }
        } else if (componentList.size() < 5) { //每行显示2项；
            // These flags put the submit button on the first row and the reset button on the
            // second. With exactly 4 items there are always two rows, so both buttons appear.
            boolean isSearchBtn = false;
            boolean isResetBtn = false;
            // The inner loop advances i, so the outer loop has no increment of its own.
            for (int i = 0; i < componentList.size(); ) {
                List<ColComponent> colsList = new ArrayList<>();
                // At most two inputs per row, each in a column created with argument 3, followed
                // by one column created with argument 1 for a button.
                for (int j = 0; j < 2 && i < componentList.size(); j++) {
                    ColComponent colComponent = createColComponent(3, Arrays.asList(componentList.get(i++)));
                    colsList.add(colComponent);
                }
                if(!isSearchBtn) {
                    isSearchBtn = true;
                    ColComponent colComponent = createColComponent(1, Arrays.asList(submitBtn));
                    colsList.add(colComponent);
                } else if(!isResetBtn) {
                    isResetBtn = true;
                    ColComponent colComponent = createColComponent(1, Arrays.asList(resetBtn));
                    colsList.add(colComponent);
                } else {
                    ColComponent colComponent = createColComponent(1, Arrays.asList());
                    colsList.add(colComponent);
                }
                GridComponent gridComponent = createGridComponent(colsList);
                searchComponents.add(gridComponent);
            }
        } else { //每行显示3项；
            boolean isSearchBtn = false;
            boolean isResetBtn = false;
            // Example with 7 items: the rows hold 3, 3 and 1 inputs. The first row ends with
            // submit, the second with reset and the third with an empty column.
            for (int i = 0; i < componentList.size(); ) {
                List<ColComponent> colsList = new ArrayList<>();
                // The `i < componentList.size()` check stops a short last row from reading past
                // the end of the list.
                for (int j = 0; j < 3 && i < componentList.size(); j++) {
                    ColComponent colComponent = createColComponent(3, Arrays.asList(componentList.get(i++)));
                    colsList.add(colComponent);
                }
                if(!isSearchBtn) {
                    isSearchBtn = true;
                    ColComponent colComponent = createColComponent(1, Arrays.asList(submitBtn));
                    colsList.add(colComponent);
                } else if(!isResetBtn) {
                    isResetBtn = true;
                    ColComponent colComponent = createColComponent(1, Arrays.asList(resetBtn));
                    colsList.add(colComponent);
                } else {
                    // Rows after the second still get an empty column, so every row keeps the same
                    // column count after its inputs.
                    ColComponent colComponent = createColComponent(1, Arrays.asList());
                    colsList.add(colComponent);
                }
                GridComponent gridComponent = createGridComponent(colsList);
                searchComponents.add(gridComponent);
            }
        }
        // Every grid built above goes into the form in order, one grid per row.
        return createSearchForm(searchComponents);
    }

    /**
     * 构建bean数据集定义
     *
     * @param datasetName 数据集名称
     * @param methodName  数据集方法名
     * @param fields      数据集字段
     * @return 返回java表单定义数据集实现类
     */
    protected DatasetDefinition getBeanDatasetDefinition(String datasetName, String methodName, List<Field> fields) {
        // Pairs the dataset name with the method to call and the fields to expose. The caller
        // supplies the fields, for example from getDefaultGrid.
        BeanDatasetDefinition dataset = new BeanDatasetDefinition();
        dataset.setName(datasetName);
        dataset.setMethod(methodName);
        dataset.setClazz("");
        dataset.setFields(fields);
        return dataset;
    }

    /**
     * 构建数据链接源
     *
     * @param datasourceName 数据源名称
     * @param beanName      服务名称
     * @param datasets      数据集定义
     * @return 返回java表单定义的bean数据源实现类
     */
    protected DatasourceDefinition getSpringBeanDataSource(String datasourceName, String beanName, List<DatasetDefinition> datasets) {
        SpringBeanDatasourceDefinition dataSource = new SpringBeanDatasourceDefinition();
        dataSource.setName(datasourceName);
        // beanName is stored as the bean id that the datasource resolves, and datasets are
        // attached to it unchanged.
        dataSource.setBeanId(beanName);
        dataSource.setDatasets(datasets);
        return dataSource;
    }

    /**
     * 默认样式：白色背景、居中对齐、黑色单元格边框
     *
     * @return 返回java表单定义的单元格样式实际类
     */
    protected CellStyle getDefaultCellStyle() {
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFontSize(10);
        cellStyle.setBgcolor("255,255,255");
        cellStyle.setAlign(Alignment.center);
        cellStyle.setValign(Alignment.middle);
        // The same Border instance is set on all four sides, so changing one side's border later
        // changes all of them.
        Border border = new Border();
        border.setWidth(1);
        border.setStyle(BorderStyle.solid);
        border.setColor("0,0,0");
        cellStyle.setLeftBorder(border);
        cellStyle.setRightBorder(border);
        cellStyle.setTopBorder(border);
        cellStyle.setBottomBorder(border);
        return cellStyle;
    }

    /**
     * 通过序号获取列字符
     *
     * @param index
     * @return 返回index所代表的列字符
     */
    protected String getColumnName(int index) {
        // Produces spreadsheet-style column letters from a zero-based index, recursing for the
        // prefix. index must be non-negative, because a negative remainder makes substring throw.
        String COLUMN_CONSTANT = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        final int modIndex = index % COLUMN_CONSTANT.length();
        final int colCount = index / COLUMN_CONSTANT.length();
        String firstName = "";
        // Example: index 27 gives modIndex 1, so lastName is "B", and colCount 1 so the prefix is
        // getColumnName(0) = "A", giving "AB".
        String lastName = COLUMN_CONSTANT.substring(modIndex, modIndex + 1);
        if (colCount > 0) {
            // Subtracting 1 makes the encoding bijective. 25 gives "Z", 26 gives "AA", 701 gives
            // "ZZ" and 702 gives "AAA" (prefix getColumnName(26) = "AA").
            firstName = getColumnName(colCount - 1);
        }
        return String.format("%1$s%2$s", firstName, lastName);
    }

    /**
     * 获取单元格名称
     *
     * @param rowIndex
     * @param colIndex
     * @return 返回行列号所对应的单元格名称
     */
    public String getCellName(int rowIndex, int colIndex) {
        // Negative column indexes are clamped to column A, which keeps getColumnName away from
        // negative input.
        if (colIndex < 0) {
            colIndex = 0;
        }
        String columnName = getColumnName(colIndex);
        // rowIndex is zero-based and printed one-based, for example (0, 0) gives "A1" and (1, 27)
        // gives "AB2".
        return String.format("%1$s%2$d", columnName, rowIndex + 1);
    }

    /**
     * 自定义设投数据表格类型
     *
     * @param report    报表对象
     * @param style     样式定义
     * @param fieldList 字段实际
     * @return 返回数据集字段列表集合
     */
    protected List<Field> getDefaultGrid(ReportDefinition report, CellStyle style, List<Map<String, Object>> fieldList) {
        List<Field> fields = new ArrayList<Field>();
        List<CellDefinition> cells = new ArrayList<CellDefinition>();
        List<RowDefinition> rows = new ArrayList<RowDefinition>();
        List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
        // Fresh lists are set on the report before they are filled, so any cells, rows or columns
        // the report already had are discarded.
        report.setCells(cells);
        report.setRows(rows);
        report.setColumns(columns);

        RowDefinition row1 = new RowDefinition();
        row1.setRowNumber(1);
        row1.setHeight(18);
        // Row 1 is the header band marked as repeating and row 2 is the body row. Each field adds
        // one cell to each row.
        row1.setBand(Band.headerrepeat);
        RowDefinition row2 = new RowDefinition();
        row2.setRowNumber(2);
        row2.setHeight(18);
        rows.add(row1);
        rows.add(row2);
        // Each field map i yields a Field from "colName", a header cell, a body cell and a column,
        // all at column number i + 1.
        for (int i = 0; i < fieldList.size(); i++) {
            Map<String, Object> fieldMap = fieldList.get(i);
            String fieldName = TypeUtils.castToString(fieldMap.get("colName"));
            Field field = new Field(fieldName);
            fields.add(field);

            CellDefinition cellHeader = new CellDefinition();
            cellHeader.setExpand(Expand.None);
            // Cell names come from zero-based indexes, so field 0 gets "A1" for its header and
            // "A2" for its body.
            cellHeader.setName(getCellName(0, i));
            cellHeader.setRowNumber(1);
            cellHeader.setColumnNumber(i + 1);
            cellHeader.setValue(new SimpleValue(TypeUtils.castToString(fieldMap.get("colText"))));
            // All header cells share the passed style object itself, while each body cell gets its
            // own copy below.
            cellHeader.setCellStyle(style);
            cells.add(cellHeader);

            CellStyle bodystyle = new CellStyle();
            // copyProperties makes a shallow copy, so setting align or format on bodystyle leaves
            // the header style unchanged. Nested objects such as borders are still shared.
            BeanUtils.copyProperties(style, bodystyle);
            CellDefinition cellBody = new CellDefinition();
            cellBody.setExpand(Expand.Down);
            cellBody.setName(getCellName(1, i));
            cellBody.setRowNumber(2);
            cellBody.setColumnNumber(i + 1);

            if (!StringUtils.isEmpty(fieldMap.get("colAlign"))) {
                // "colAlign" must exactly match an Alignment constant name, otherwise valueOf
                // throws IllegalArgumentException. Null or empty values keep the copied alignment.
                bodystyle.setAlign(Alignment.valueOf(fieldMap.get("colAlign").toString()));
            }
            if (!StringUtils.isEmpty(fieldMap.get("colFormat"))) {
                bodystyle.setFormat(fieldMap.get("colFormat").toString());
            }
            cellBody.setCellStyle(bodystyle);

            DatasetValue value = new DatasetValue();
            value.setDatasetName(TypeUtils.castToString(fieldMap.get("dsName")));
            value.setAggregate(AggregateType.select);
            value.setProperty(fieldName);
            value.setOrder(Order.none);
            // A non-empty "colDataset" switches the cell to a dataset mapping that translates the
            // value through another dataset's key and value properties. Otherwise the value is
            // shown as read.
            if (!StringUtils.isEmpty(TypeUtils.castToString(fieldMap.get("colDataset")))) {
                value.setMappingType(MappingType.dataset);
                // For example, "colDataset" set to "dept" makes the mapping dataset name
                // "RDS_dept".
                String mapDataset = String.format("RDS_%1$s", TypeUtils.castToString(fieldMap.get("colDataset")));
                value.setMappingDataset(mapDataset);
                value.setMappingValueProperty(TypeUtils.castToString(fieldMap.get("colValueField")));
                value.setMappingKeyProperty(TypeUtils.castToString(fieldMap.get("colKeyField")));
            } else {
                value.setMappingType(MappingType.simple);
            }
            cellBody.setValue(value);
            cells.add(cellBody);

            ColumnDefinition column = new ColumnDefinition();
            column.setColumnNumber(i + 1);
            // Every column gets the same fixed width of 150, whatever its content.
            column.setWidth(150);
            columns.add(column);
        }
        // Fields come back in fieldList order; an empty list yields no fields, no cells and no
        // columns but still both row definitions.
        return fields;
    }

    /**
     * 定义数据源
     *
     * @param report      报表对象
     * @param datasources 数据源集合
     */
    public void setDataSource(ReportDefinition report, List<DatasourceDefinition> datasources) {
        // Replaces the report's datasource list with the given one.
        report.setDatasources(datasources);
    }

    /**
     * 默认设定值：A3
     *
     * @return 返回默认设置的分页类
     */
    protected Paper getDefaultPaper() {
        Paper paper = new Paper();
        // A3 in landscape orientation, with left and right margins of 90 and top and bottom
        // margins of 72.
        paper.setPaperType(PaperType.A3);
        paper.setLeftMargin(90);
        paper.setRightMargin(90);
        paper.setTopMargin(72);
        paper.setBottomMargin(72);
        // Fixed-row paging with the row count set to 30.
        paper.setPagingMode(PagingMode.fixrows);
        paper.setFixRows(30);
        paper.setWidth(842);
        paper.setHeight(1191);
        paper.setOrientation(Orientation.landscape);
        paper.setHtmlReportAlign(HtmlReportAlign.left);
        paper.setBgImage("");
        paper.setHtmlIntervalRefreshValue(0);
        paper.setColumnEnabled(false);
        return paper;
    }

    /**
     * 设置纸张
     *
     * @param report 报表对象
     * @param paper  打印分页
     */
    public void setPaper(ReportDefinition report, Paper paper) {
        // Replaces the report's paper; pair it with getDefaultPaper or a customised Paper.
        report.setPaper(paper);
    }
}
