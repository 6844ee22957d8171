/*
 * Serializes a report's datasources as nested XML elements, with each datasource containing its
 * dataset elements and each dataset containing its field elements. Only Spring bean datasources
 * are written, and other datasource types produce no element at all. Inside a written datasource,
 * every dataset gets an element and its fields, but only bean datasets carry attributes.
 */
package com.dorritor.core.ureport.component;

import com.bstek.ureport.definition.dataset.BeanDatasetDefinition;
import com.bstek.ureport.definition.dataset.DatasetDefinition;
import com.bstek.ureport.definition.dataset.Field;
import com.bstek.ureport.definition.datasource.DatasourceDefinition;
import com.bstek.ureport.definition.datasource.SpringBeanDatasourceDefinition;

import java.util.List;
import java.util.ListIterator;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ReportDataSourceWriter extends ReportRowColumnWriter{

    /**
     * Each field becomes an empty field element carrying only its name, and a null list fails at
     * listIterator.
     */
    protected void onWriteFields(TransformerHandler handler, List<Field> fields) throws SAXException {
        ListIterator<Field> li = fields.listIterator();
        Field field;
        AttributesImpl fieldAtts ;
        while(li.hasNext()){
            field = li.next();
            fieldAtts = new AttributesImpl();
            fieldAtts.addAttribute("", "", "name", "", field.getName());
            handler.startElement("", "", "field", fieldAtts);
            handler.endElement("", "", "field");
        }
    }

    protected void onWriteDatasets(TransformerHandler handler, List<DatasetDefinition> datasets) throws SAXException {
        ListIterator<DatasetDefinition> li = datasets.listIterator();
        DatasetDefinition dataset;
        AttributesImpl datasetAtts;
        while(li.hasNext()){
            dataset = li.next();
            datasetAtts = new AttributesImpl();
            // Datasets of other types still get an attribute-less dataset element, followed by
            // their fields.
            if(dataset instanceof  BeanDatasetDefinition){
                BeanDatasetDefinition beanDataset = (BeanDatasetDefinition)dataset;
                datasetAtts.addAttribute("", "", "name", "", beanDataset.getName());
                // The type attribute is the fixed text "bean" rather than a value read from the
                // dataset.
                datasetAtts.addAttribute("", "", "type", "", "bean");
                datasetAtts.addAttribute("", "", "method", "", beanDataset.getMethod());
                datasetAtts.addAttribute("", "", "clazz", "", beanDataset.getClazz());
            }
            handler.startElement("", "", "dataset", datasetAtts);
            List<Field> fields = dataset.getFields();
            onWriteFields(handler, fields);
            handler.endElement("", "", "dataset");
        }
    }

    protected void onWriteDatasources(TransformerHandler handler, List<DatasourceDefinition> datasources) throws SAXException {
        ListIterator<DatasourceDefinition> li = datasources.listIterator();
        DatasourceDefinition datasource;
        AttributesImpl datasourceAtts;
        while(li.hasNext()){
            datasource = li.next();
            datasourceAtts = new AttributesImpl();
            // Datasources of any other type are skipped together with their datasets, so nothing
            // of them reaches the XML.
            if(datasource instanceof SpringBeanDatasourceDefinition){
                SpringBeanDatasourceDefinition sbdd = (SpringBeanDatasourceDefinition)datasource;
                datasourceAtts.addAttribute("", "", "name", "", sbdd.getName());
                // The type attribute is the enum constant's name as returned by name().
                datasourceAtts.addAttribute("", "", "type", "", sbdd.getType().name());
                datasourceAtts.addAttribute("", "", "bean", "", sbdd.getBeanId());
                handler.startElement("", "", "datasource", datasourceAtts);
                List<DatasetDefinition> datasets = sbdd.getDatasets();
                onWriteDatasets(handler, datasets);
                handler.endElement("", "", "datasource");
            }
        }
    }

}
