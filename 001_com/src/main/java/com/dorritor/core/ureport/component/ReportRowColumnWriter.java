/*
 * Writes row and column definitions as empty row and column elements whose numbers and sizes
 * become string attributes through fastjson's TypeUtils.castToString. Both methods stream each
 * list in order into the given SAX handler.
 */
package com.dorritor.core.ureport.component;

import com.alibaba.fastjson.util.TypeUtils;
import com.bstek.ureport.definition.Band;
import com.bstek.ureport.definition.ColumnDefinition;
import com.bstek.ureport.definition.RowDefinition;

import java.util.List;
import java.util.ListIterator;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ReportRowColumnWriter extends ReportCellWriter{

    /**
     * Each row is written with its number and height, and a band attribute is added only when the
     * row has a band, so band-less rows omit it.
     */
    protected void onWriteRows(TransformerHandler handler, List<RowDefinition> rows) throws SAXException {
        ListIterator<RowDefinition> li = rows.listIterator();
        RowDefinition row;
        AttributesImpl rowAtts;
        while(li.hasNext()){
            row = li.next();
            rowAtts = new AttributesImpl();
            rowAtts.addAttribute("", "", "row-number", "", TypeUtils.castToString(row.getRowNumber()));
            rowAtts.addAttribute("", "", "height", "", TypeUtils.castToString(row.getHeight()));
            Band band = row.getBand();
            if(band!=null){
                rowAtts.addAttribute("", "", "band", "", TypeUtils.castToString(row.getBand()));
            }
            handler.startElement("", "", "row", rowAtts);
            handler.endElement("", "", "row");
        }
    }

    /**
     * Each column is written with its number and width and no other attributes.
     */
    protected void onWriteColumns(TransformerHandler handler, List<ColumnDefinition> columns) throws SAXException {
        ListIterator<ColumnDefinition> li = columns.listIterator();
        ColumnDefinition column;
        AttributesImpl columnAtts;
        while(li.hasNext()){
            column = li.next();
            columnAtts = new AttributesImpl();
            columnAtts.addAttribute("", "", "col-number", "", TypeUtils.castToString(column.getColumnNumber()));
            columnAtts.addAttribute("", "", "width", "", TypeUtils.castToString(column.getWidth()));
            handler.startElement("", "", "column", columnAtts);
            handler.endElement("", "", "column");
        }
    }
}
