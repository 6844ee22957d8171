/*
 * Writes a whole ReportDefinition as an indented UTF-8 XML document through a SAX
 * TransformerHandler. onWriteReport opens a ureport root element and emits cells, rows, columns,
 * datasources, the search form and the paper in that order, delegating each part to the inherited
 * writer methods. The file overload opens a stream and hands it to the stream overload, which
 * configures the transformer before writing.
 */
package com.dorritor.core.ureport.component;

import com.alibaba.fastjson.util.TypeUtils;
import com.bstek.ureport.definition.CellDefinition;
import com.bstek.ureport.definition.ColumnDefinition;
import com.bstek.ureport.definition.Paper;
import com.bstek.ureport.definition.ReportDefinition;
import com.bstek.ureport.definition.RowDefinition;
import com.bstek.ureport.definition.datasource.DatasourceDefinition;
import com.bstek.ureport.definition.searchform.SearchForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ReportWriter extends ReportDataSourceWriter {

    /**
     * Writes all paper settings as attributes of one empty paper element. A null paper or paper
     * type fails at name(), and enum and boolean values become strings through castToString.
     */
    protected void onWritePaper(TransformerHandler handler, Paper paper) throws SAXException {
        AttributesImpl paperAtts = new AttributesImpl();
        paperAtts.addAttribute("", "", "type", "", paper.getPaperType().name());
        paperAtts.addAttribute("", "", "left-margin", "", TypeUtils.castToString(paper.getLeftMargin()));
        paperAtts.addAttribute("", "", "right-margin", "", TypeUtils.castToString(paper.getRightMargin()));
        paperAtts.addAttribute("", "", "top-margin", "", TypeUtils.castToString(paper.getTopMargin()));
        paperAtts.addAttribute("", "", "bottom-margin", "", TypeUtils.castToString(paper.getBottomMargin()));
        paperAtts.addAttribute("", "", "paging-mode", "", TypeUtils.castToString(paper.getPagingMode()));
        paperAtts.addAttribute("", "", "fixrows", "", TypeUtils.castToString(paper.getFixRows()));
        paperAtts.addAttribute("", "", "width", "", TypeUtils.castToString(paper.getWidth()));
        paperAtts.addAttribute("", "", "height", "", TypeUtils.castToString(paper.getHeight()));
        paperAtts.addAttribute("", "", "orientation", "", TypeUtils.castToString(paper.getOrientation()));
        paperAtts.addAttribute("", "", "html-report-align", "", TypeUtils.castToString(paper.getHtmlReportAlign()));
        paperAtts.addAttribute("", "", "bg-image", "", TypeUtils.castToString(paper.getBgImage()));
        paperAtts.addAttribute("", "", "html-interval-refresh-value", "", TypeUtils.castToString(paper.getHtmlIntervalRefreshValue()));
        paperAtts.addAttribute("", "", "column-enabled", "", TypeUtils.castToString(paper.isColumnEnabled()));
        handler.startElement("", "", "paper", paperAtts);
        handler.endElement("", "", "paper");
    }

    /**
     * startDocument and endDocument must bracket the root element, or the transformer's output is
     * incomplete.
     */
    protected void onWriteReport(TransformerHandler handler, ReportDefinition report) throws SAXException {
        handler.startDocument();
        AttributesImpl atts = new AttributesImpl();
        handler.startElement("", "", "ureport", atts);
        List<CellDefinition> cells = report.getCells();
        this.onWriteCells( handler, cells);
        List<RowDefinition> rows = report.getRows();
        this.onWriteRows( handler, rows);
        List<ColumnDefinition> columns = report.getColumns();
        this.onWriteColumns( handler, columns);
        List<DatasourceDefinition> datasources = report.getDatasources();
        this.onWriteDatasources( handler, datasources);
        SearchForm searchForm = report.getSearchForm();
        this.onWriteSearchForm( handler, searchForm);
        Paper paper = report.getPaper();
        this.onWritePaper(handler, paper);
        handler.endElement("", "", "ureport");
        handler.endDocument();
    }

    /**
     * Writes the report definition as XML into the given file, creating the file if it does not exist.
     * A file that cannot be written throws UncheckedIOException.
     */
    public void writerXML(ReportDefinition report, String filename){
        // The nested try-with-resources closes the stream before any IOException reaches the
        // catch, where it is rethrown unchecked.
        try{
            File f = new File(filename);
            if(!f.exists()){
                f.createNewFile();
            }
            try (FileOutputStream osw = new FileOutputStream(f)) {
                this.writerXML(report, osw);
            }
        }catch (IOException e){
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Checked transformer-configuration and SAX failures are rethrown as IllegalStateException,
     * and the caller's stream is left open.
     */
    public void writerXML(ReportDefinition report, OutputStream outputStream){
        SAXTransformerFactory stf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        try {
            TransformerHandler handler = stf.newTransformerHandler();
            Transformer tr = handler.getTransformer();
            // Output properties must be set before the result is attached and writing starts.
            tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            Result result = new StreamResult(outputStream);
            handler.setResult(result);
            this.onWriteReport( handler, report);
        } catch (TransformerConfigurationException e) {
            throw new IllegalStateException(e);
        } catch (SAXException e){
            throw new IllegalStateException(e);
        }
    }
}
