/*
 * Checks the report XML that ReportServiceImpl and ReportCreate write, parsing it back with dom4j,
 * and tests the two report data sources against the test database and a bean registered here.
 * generate builds a report from a given number of search conditions and two fixed columns, so the
 * layout and cell tests vary only the condition count.
 */
package com.dorritor.core.ureport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dorritor.core.TestContextConfig;
import com.dorritor.core.annotation.RestComponent;
import com.dorritor.core.ureport.component.ReportCreate;
import com.dorritor.core.ureport.component.ReportServiceImpl;
import com.dorritor.core.ureport.datasource.BeanBuildinDataSource;
import com.dorritor.core.ureport.datasource.IDasReportDataSource;
import com.product.model.ServiceResponse;
import com.product.util.MapAs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(ReportTest.Config.class)
class ReportTest {

    public static class ShopService {
        /**
         * Answers one row under the shops key built from its arguments, so the bean data source
         * test can see how parameters arrive and how rows are lifted out.
         */
        @RestComponent(rel = "shops")
        public ServiceResponse list(String code, JSONObject owner) {
            return ServiceResponse.buildSuccess(MapAs.of("shops", List.of(MapAs.of("code", code, "owner", owner.getString("name")))));
        }
    }

    @Import(TestContextConfig.class)
    static class Config {
        @Bean
        ShopService shopService() {
            return new ShopService();
        }
    }

    @Autowired
    IDasReportDataSource idasReport;

    @Autowired
    BeanBuildinDataSource beanBuildinDataSource;

    /**
     * Each condition has name p<i>, a description and value v; the report uses source idas with
     * columns id and name, and the written bytes are parsed back into the root element.
     */
    private static Element generate(int searchItems) throws Exception {
        List<Map<String, Object>> params = new ArrayList<>();
        for (int i = 0; i < searchItems; i++) {
            params.add(MapAs.of("name", "p" + i, "desc", "条件" + i, "value", "v"));
        }
        List<Map<String, Object>> columns = List.of(MapAs.of("name", "id", "desc", "编号"), MapAs.of("name", "name", "desc", "名称"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ReportServiceImpl().generate("demo", out, 0L, "idas", params, columns);
        return new SAXReader().read(new ByteArrayInputStream(out.toByteArray())).getRootElement();
    }

    /**
     * Counts col elements in each search-form grid, giving the layout as a list such as [4, 4, 2].
     */
    private static List<Integer> colsPerGrid(Element report) {
        return report.element("search-form").elements("grid").stream().map(g -> g.elements("col").size()).collect(Collectors.toList());
    }

    @Test
    void generateWritesTheWholeReport() throws Exception {
        Element report = generate(1);
        List<Element> cells = report.elements("cell");
        // Two columns give a header row and a body row, so four cells; the fourth, B2, expands
        // down over the name field of dataset loadReportData.
        assertEquals(4, cells.size());
        assertEquals("编号", cells.get(0).elementText("simple-value"));
        assertEquals("solid", cells.get(0).element("cell-style").element("left-border").attributeValue("style"));
        Element body = cells.get(3);
        assertEquals("B2", body.attributeValue("name"));
        assertEquals("Down", body.attributeValue("expand"));
        assertEquals("name", body.element("dataset-value").attributeValue("property"));
        assertEquals("loadReportData", body.element("dataset-value").attributeValue("dataset-name"));
        // The first row repeats as a header, and the data source bean is beanBuildinDataSource
        // with one field per column.
        assertEquals("headerrepeat", report.elements("row").get(0).attributeValue("band"));
        assertEquals(2, report.elements("column").size());
        Element datasource = report.element("datasource");
        assertEquals("beanBuildinDataSource", datasource.attributeValue("bean"));
        assertEquals(2, datasource.element("dataset").elements("field").size());
        // The single condition becomes a text input bound to p0 in an upward search form, on A3
        // paper.
        assertEquals("up", report.element("search-form").attributeValue("form-position"));
        Element input = report.element("search-form").element("grid").element("col").element("input-text");
        assertEquals("p0", input.attributeValue("bind-parameter"));
        assertEquals("A3", report.element("paper").attributeValue("type"));
    }

    @Test
    void generateNamesTheGivenDatasetInEveryCell() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Passing sales as the dataset name puts it both in the datasource's dataset and in the
        // body cell's dataset-value.
        new ReportServiceImpl().generate("r", out, 0L, "myBean", "list", "ds", "sales", new ArrayList<>(),
                List.of(MapAs.of("name", "id", "desc", "编号")));
        Element report = new SAXReader().read(new ByteArrayInputStream(out.toByteArray())).getRootElement();
        assertEquals("sales", report.element("datasource").element("dataset").attributeValue("name"));
        assertEquals("sales", report.elements("cell").get(1).element("dataset-value").attributeValue("dataset-name"));
    }

    @Test
    void searchFormLayoutFollowsTheItemCount() throws Exception {
        // Columns per grid by condition count: 0 gives 1, 1 gives 3, 3 gives 5, 4 gives two rows
        // of 3, and 7 gives 4, 4, 2; with no conditions the single column holds one element.
        assertEquals(List.of(1), colsPerGrid(generate(0)));
        assertEquals(List.of(3), colsPerGrid(generate(1)));
        assertEquals(List.of(5), colsPerGrid(generate(3)));
        assertEquals(List.of(3, 3), colsPerGrid(generate(4)));
        assertEquals(List.of(4, 4, 2), colsPerGrid(generate(7)));
        assertEquals(1, generate(0).element("search-form").element("grid").element("col").elements().size());
    }

    @Test
    void reportCreateMainWritesTheSampleFile() throws Exception {
        // ReportCreate.main writes test.ureport.xml into the working directory, and the test
        // deletes it afterwards.
        File file = new File("test.ureport.xml");
        ReportCreate.main(new String[0]);
        Document document = new SAXReader().read(file);
        List<Element> cells = document.getRootElement().elements("cell");
        // Cells 3 to 5 are the body row, A2 to C2, bound to id, name and salary.
        assertEquals(List.of("A2:id", "B2:name", "C2:salary"), cells.subList(3, 6).stream()
                .map(c -> c.attributeValue("name") + ":" + c.element("dataset-value").attributeValue("property")).collect(Collectors.toList()));
        assertEquals("beanSource", document.getRootElement().element("datasource").attributeValue("name"));
        assertTrue(file.delete());
    }

    @Test
    void idasReportBindsSentConditionsAndDropsTheOthers() {
        Map<String, Object> params = new HashMap<>();
        // The name pattern Ap% keeps ids 1 and 2 through both RDS_items and items; adding amount
        // 20 leaves only id 2.
        params.put("name", "Ap%");
        assertEquals(List.of(1L, 2L), idasReport.query("idas", "RDS_items", params).stream().map(r -> r.get("id")).collect(Collectors.toList()));
        params.put("amount", 20);
        assertEquals(List.of(2L), idasReport.query("idas", "items", params).stream().map(r -> r.get("id")).collect(Collectors.toList()));
        // A quoted value with OR is matched as plain text and finds nothing, no conditions return
        // all four rows, and an unknown dataset returns an empty list.
        params.put("name", "x' OR '1'='1");
        assertEquals(0, idasReport.query("idas", "items", params).size());
        assertEquals(4, idasReport.query("idas", "items", new HashMap<>()).size());
        assertEquals(0, idasReport.query("idas", "unknown", params).size());
    }

    @Test
    void beanDataSourceCallsTheMethodAndFlattensItsResult() {
        Map<String, Object> params = new HashMap<>();
        // method names the bean and method; the dotted key owner.name is gathered into the owner
        // JSON object, and the response's shops list comes back as the rows.
        params.put("method", "shopService.list");
        params.put("code", "s1");
        params.put("owner.name", "alice");
        params.put("session", "{'ent_id':3,'user_id':1}");
        List<Map<String, Object>> rows = beanBuildinDataSource.loadReportData("beanBuildinDataSource", "loadReportData", params);
        assertEquals(List.of(Map.of("code", "s1", "owner", "alice")), rows);
    }
}
