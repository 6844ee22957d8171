/*
 * Builds a report definition at run time from request parameter descriptors and response field
 * descriptors, then writes it as XML to a stream or a file. The main generate overload creates the
 * search form from the parameters, wraps one bean dataset in one Spring bean datasource and lays
 * out a grid of cells from the converted response descriptors. It then adds the grid's fields to
 * the dataset's field list, applies the default paper and writes the result. The shorter overloads
 * supply fixed bean, method and dataset names.
 */
package com.dorritor.core.ureport.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;
import com.bstek.ureport.definition.CellStyle;
import com.bstek.ureport.definition.Paper;
import com.bstek.ureport.definition.ReportDefinition;
import com.bstek.ureport.definition.dataset.DatasetDefinition;
import com.bstek.ureport.definition.dataset.Field;
import com.bstek.ureport.definition.datasource.DatasourceDefinition;
import com.bstek.ureport.definition.searchform.SearchForm;
import com.product.util.MapAs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ReportServiceImpl extends AbstractReportService {

    private static final Logger log = LoggerFactory.getLogger(ReportServiceImpl.class);

    /**
     * Flattens one level of nesting. Entries with a null value are dropped, non-list values are
     * kept as they are, and a list value is replaced by its child maps, each renamed
     * "parent.child". For example, name "addr" with children "city" and "zip" yields "addr.city"
     * and "addr.zip". The child maps are changed in place, and a missing parent name formats as
     * "null".
     */
    private List<Map<String, Object>> parameterCombine(List<Map<String, Object>> paramsList){
        List<Map<String, Object>> response = new ArrayList<>();
        for (Map<String, Object> paramsMap: paramsList) {
            String itemName = TypeUtils.castToString(paramsMap.get("name"));
            Object value = paramsMap.get("value");
            if(value!= null){
                if(value instanceof List){
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>)value;
                    for (Map<String, Object> itemMap: dataList) {
                        String childName = TypeUtils.castToString(itemMap.get("name"));
                        itemMap.put("name", String.format("%1$s.%2$s", itemName, childName));
                    }
                    response.addAll(dataList);
                }else{
                    response.add(paramsMap);
                }
            }
        }
        return response;
    }

    @Override
    protected List<Map<String, Object>> onBeforeGenerateSearchForm(List<Map<String, Object>> paramsList) {
        return this.parameterCombine(paramsList);
    }

    /**
     * Turns each response descriptor into a column entry by copying name to colName and desc to
     * colText, and adds the dataset name so that each column knows which dataset to read.
     */
    protected List<Map<String, Object>> onConvertField(List<Map<String, Object>> dataList, String dsName){
        List<Map<String, Object>> response = new ArrayList<>();
        for (Map<String, Object> itemMap: dataList) {
            Map<String, Object> dataMap = MapAs.of(
                    "colName", itemMap.get("name"),
                    "colText", itemMap.get("desc"),
                    "dsName", dsName);
            response.add(dataMap);
        }
        return response;
    }

    /**
     * Uses the fixed bean name "beanBuildinDataSource" and the text "loadReportData" as both the
     * method name and the dataset name.
     */
    public void generate(String reportName, OutputStream outStream, Long entId, String datasourceName, List<Map<String, Object>> paramsList, List<Map<String, Object>> responseList) {
        this.generate(reportName, outStream, entId,
                "beanBuildinDataSource", "loadReportData", datasourceName, "loadReportData", paramsList, responseList);
    }

    /**
     * The file stream is closed whether generation returns or throws.
     */
    public void generate(String reportName, String fileName, Long entId, String datasourceName, List<Map<String, Object>> paramsList, List<Map<String, Object>> responseList) throws IOException {
        // A path whose parent directory does not exist makes createNewFile throw IOException
        // before anything is written.
        File f = new File(fileName);
        if (!f.exists()) {
            f.createNewFile();
        }
        try (FileOutputStream osw = new FileOutputStream(f)) {
            this.generate(reportName, osw, entId,
                    "beanBuildinDataSource", "loadReportData", datasourceName, "loadReportData", paramsList, responseList);
        }
    }

    public void generate(String reportName, OutputStream outStream,
            Long entId,
            String beanName,
            String methodName,
            String datasourceName,
                         String datasetName,
            List<Map<String, Object>> paramsList,
            List<Map<String, Object>> responseList) {
        log.debug("generate: reportName:{} beanName:{} methodName:{} datasourceName:{} datasetName:{} params:{} output:{}",
                reportName, beanName, methodName, datasourceName, datasetName, JSON.toJSONString(paramsList), JSON.toJSONString(responseList));
        ReportDefinition report = new ReportDefinition();
        SearchForm searchForm = this.generateSearchForm(entId, paramsList);
        report.setSearchForm(searchForm);

        // The list starts empty and is filled only after the grid is built below, once the columns
        // are known.
        List<Field> fields = new ArrayList<>();

        DatasetDefinition dataset = getBeanDatasetDefinition(datasetName, methodName, fields);
        // Arrays.asList gives a fixed-size, one-element list, so no dataset can be added to it
        // later.
        List<DatasetDefinition> datasets = Arrays.asList(dataset);

        List<DatasourceDefinition> datasources = new ArrayList<>();
        DatasourceDefinition dataSource =  getSpringBeanDataSource(datasourceName, beanName, datasets);
        datasources.add(dataSource);
        super.setDataSource(report, datasources);

        CellStyle style = getDefaultCellStyle();
        // The cells name the dataset built above, so that their values resolve.
        List<Map<String, Object>> columnList = this.onConvertField(responseList, datasetName);
        // The grid step returns the fields for the columns it laid out, and these become the
        // dataset's fields.
        List<Field> fieldList = this.getDefaultGrid(report, style, columnList);
        fields.addAll(fieldList);

        Paper paper = this.getDefaultPaper();
        this.setPaper(report, paper);

        report.setReportFullName(reportName);

        // The stream is written but not closed here, so closing it is the caller's job.
        this.writerXML(report, outStream);
    }

}
