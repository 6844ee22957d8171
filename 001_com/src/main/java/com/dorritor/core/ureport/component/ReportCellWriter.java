/*
 * Emits report-definition pieces as SAX events on a TransformerHandler, so the caller owns the
 * document and its enclosing element, and each method only opens and closes its own elements in
 * order. A cell nests a cell-style, which holds up to four border children, and one value element;
 * the search form recurses through grid, col and leaf components. Null attributes are left out
 * rather than written empty. The create* helpers assemble the component tree that
 * onWriteSearchForm later writes.
 */
package com.dorritor.core.ureport.component;

import com.alibaba.fastjson.util.TypeUtils;
import com.bstek.ureport.definition.Border;
import com.bstek.ureport.definition.CellDefinition;
import com.bstek.ureport.definition.CellStyle;
import com.bstek.ureport.definition.searchform.Align;
import com.bstek.ureport.definition.searchform.ButtonComponent;
import com.bstek.ureport.definition.searchform.ColComponent;
import com.bstek.ureport.definition.searchform.Component;
import com.bstek.ureport.definition.searchform.FormPosition;
import com.bstek.ureport.definition.searchform.GridComponent;
import com.bstek.ureport.definition.searchform.InputComponent;
import com.bstek.ureport.definition.searchform.LabelPosition;
import com.bstek.ureport.definition.searchform.ResetButtonComponent;
import com.bstek.ureport.definition.searchform.SearchForm;
import com.bstek.ureport.definition.searchform.SubmitButtonComponent;
import com.bstek.ureport.definition.searchform.TextInputComponent;
import com.bstek.ureport.definition.value.DatasetValue;
import com.bstek.ureport.definition.value.SimpleValue;

import java.util.List;
import java.util.Objects;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes cells (with their style and value) and the search form, and creates the search-form
 * components. Attributes are written in kebab-case like the row, column and datasource writers.
 */
public class ReportCellWriter {

    /**
     * Skips null, so an unset property leaves no attribute at all; enums are written by name(), so
     * the declared constant name appears even if toString is overridden, and everything else goes
     * through fastjson's castToString. Only the qualified name is set; namespace URI, local name
     * and type stay empty.
     */
    private static void addAttribute(AttributesImpl atts, String name, Object value) {
        if (value != null) {
            atts.addAttribute("", "", name, "", TypeUtils.castToString(value instanceof Enum ? ((Enum<?>) value).name() : value));
        }
    }

    /**
     * Start immediately followed by end gives an element with attributes and no content.
     */
    private static void writeEmpty(TransformerHandler handler, String name, AttributesImpl atts) throws SAXException {
        handler.startElement("", "", name, atts);
        handler.endElement("", "", name);
    }

    /**
     * A null border writes nothing, so a side without a border is simply absent inside cell-style.
     */
    protected void onWriteBorder(TransformerHandler handler, String name, Border border) throws SAXException {
        if (border != null) {
            AttributesImpl atts = new AttributesImpl();
            addAttribute(atts, "width", border.getWidth());
            addAttribute(atts, "style", border.getStyle());
            addAttribute(atts, "color", border.getColor());
            writeEmpty(handler, name, atts);
        }
    }

    /**
     * Expects a non-null style, which onWriteCells checks. The style's attributes go on the
     * opening tag, then the four sides follow in fixed order: left, right, top, bottom.
     */
    protected void onWriteCellStyle(TransformerHandler handler, CellStyle style) throws SAXException {
        AttributesImpl atts = new AttributesImpl();
        addAttribute(atts, "font-size", style.getFontSize());
        addAttribute(atts, "bgcolor", style.getBgcolor());
        addAttribute(atts, "align", style.getAlign());
        addAttribute(atts, "valign", style.getValign());
        addAttribute(atts, "format", style.getFormat());
        // Opened before the borders so they become its children; closing after them keeps the
        // nesting valid.
        handler.startElement("", "", "cell-style", atts);
        onWriteBorder(handler, "left-border", style.getLeftBorder());
        onWriteBorder(handler, "right-border", style.getRightBorder());
        onWriteBorder(handler, "top-border", style.getTopBorder());
        onWriteBorder(handler, "bottom-border", style.getBottomBorder());
        handler.endElement("", "", "cell-style");
    }

    /**
     * Each cell is opened, optionally given a cell-style, then at most one value child, then
     * closed; a value that is neither SimpleValue nor DatasetValue, or is null, leaves the cell
     * with no value element.
     */
    protected void onWriteCells(TransformerHandler handler, List<CellDefinition> cells) throws SAXException {
        for (CellDefinition cell : cells) {
            AttributesImpl atts = new AttributesImpl();
            addAttribute(atts, "expand", cell.getExpand());
            addAttribute(atts, "name", cell.getName());
            addAttribute(atts, "row", cell.getRowNumber());
            addAttribute(atts, "col", cell.getColumnNumber());
            handler.startElement("", "", "cell", atts);
            if (cell.getCellStyle() != null) {
                onWriteCellStyle(handler, cell.getCellStyle());
            }
            if (cell.getValue() instanceof SimpleValue) {
                // A null simple value becomes empty text, so simple-value is always written for
                // this kind of value.
                String text = Objects.toString(((SimpleValue) cell.getValue()).getValue(), "");
                handler.startElement("", "", "simple-value", new AttributesImpl());
                handler.characters(text.toCharArray(), 0, text.length());
                handler.endElement("", "", "simple-value");
            } else if (cell.getValue() instanceof DatasetValue) {
                DatasetValue value = (DatasetValue) cell.getValue();
                // A separate attribute set for the child element; reusing atts would repeat the
                // cell's attributes on it.
                AttributesImpl valueAtts = new AttributesImpl();
                addAttribute(valueAtts, "dataset-name", value.getDatasetName());
                addAttribute(valueAtts, "aggregate", value.getAggregate());
                addAttribute(valueAtts, "property", value.getProperty());
                addAttribute(valueAtts, "order", value.getOrder());
                addAttribute(valueAtts, "mapping-type", value.getMappingType());
                addAttribute(valueAtts, "mapping-dataset", value.getMappingDataset());
                addAttribute(valueAtts, "mapping-key-property", value.getMappingKeyProperty());
                addAttribute(valueAtts, "mapping-value-property", value.getMappingValueProperty());
                // All dataset settings travel as attributes of an empty element; unset ones are
                // simply omitted.
                writeEmpty(handler, "dataset-value", valueAtts);
            }
            handler.endElement("", "", "cell");
        }
    }

    /**
     * Writes one search-form component and recurses: a grid writes each col and a col writes each
     * child, so any grid/col nesting is reproduced. Buttons and inputs are leaves. A component of
     * any other type writes nothing.
     */
    protected void onWriteComponent(TransformerHandler handler, Component component) throws SAXException {
        AttributesImpl atts = new AttributesImpl();
        // atts stays empty for a grid, which has no attributes of its own.
        if (component instanceof GridComponent) {
            handler.startElement("", "", "grid", atts);
            for (ColComponent col : ((GridComponent) component).getCols()) {
                onWriteComponent(handler, col);
            }
            handler.endElement("", "", "grid");
        } else if (component instanceof ColComponent) {
            ColComponent col = (ColComponent) component;
            addAttribute(atts, "size", col.getSize());
            handler.startElement("", "", "col", atts);
            for (Component child : col.getChildren()) {
                onWriteComponent(handler, child);
            }
            handler.endElement("", "", "col");
        } else if (component instanceof ButtonComponent) {
            ButtonComponent button = (ButtonComponent) component;
            addAttribute(atts, "label", button.getLabel());
            addAttribute(atts, "style", button.getStyle());
            addAttribute(atts, "type", button.getType());
            addAttribute(atts, "align", button.getAlign());
            // SubmitButtonComponent becomes button-submit; every other ButtonComponent, such as
            // ResetButtonComponent, becomes button-reset.
            writeEmpty(handler, button instanceof SubmitButtonComponent ? "button-submit" : "button-reset", atts);
        } else if (component instanceof InputComponent) {
            InputComponent input = (InputComponent) component;
            addAttribute(atts, "label", input.getLabel());
            addAttribute(atts, "type", input.getType());
            addAttribute(atts, "label-position", input.getLabelPosition());
            addAttribute(atts, "bind-parameter", input.getBindParameter());
            // The element name is the input's own type string, so a component from createTextInput
            // is written as input-text.
            writeEmpty(handler, input.getType(), atts);
        }
    }

    /**
     * No form means no search-form element at all; components are written in list order.
     */
    protected void onWriteSearchForm(TransformerHandler handler, SearchForm searchForm) throws SAXException {
        if (searchForm == null) {
            return;
        }
        AttributesImpl atts = new AttributesImpl();
        addAttribute(atts, "form-position", searchForm.getFormPosition());
        handler.startElement("", "", "search-form", atts);
        for (Component component : searchForm.getComponents()) {
            onWriteComponent(handler, component);
        }
        handler.endElement("", "", "search-form");
    }

    /**
     * Fixes the type to input-text, which onWriteComponent uses as the element name.
     */
    protected TextInputComponent createTextInput(String bindParameter, String label, LabelPosition labelPosition) {
        TextInputComponent component = new TextInputComponent();
        component.setBindParameter(bindParameter);
        component.setLabel(label);
        component.setLabelPosition(labelPosition);
        component.setType("input-text");
        return component;
    }

    /**
     * Generic in the button class, so callers get back the concrete subclass without a cast;
     * submit and reset buttons share these four setters.
     */
    private static <B extends ButtonComponent> B initButton(B button, String label, String style, String type, Align align) {
        button.setLabel(label);
        button.setStyle(style);
        button.setType(type);
        button.setAlign(align);
        return button;
    }

    protected SubmitButtonComponent createSubmitButton(String label, String style, String type, Align align) {
        return initButton(new SubmitButtonComponent(), label, style, type, align);
    }

    protected ResetButtonComponent createResetButton(String label, String style, String type, Align align) {
        return initButton(new ResetButtonComponent(), label, style, type, align);
    }

    /**
     * size becomes the col's size attribute when written; children are written in list order.
     */
    protected ColComponent createColComponent(int size, List<Component> children) {
        ColComponent component = new ColComponent();
        component.setSize(size);
        component.setChildren(children);
        return component;
    }

    /**
     * A grid holds only cols, matching onWriteComponent, which iterates getCols.
     */
    protected GridComponent createGridComponent(List<ColComponent> cols) {
        GridComponent component = new GridComponent();
        component.setCols(cols);
        return component;
    }

    /**
     * Always positions the form up; change it through setFormPosition afterwards if needed.
     */
    protected SearchForm createSearchForm(List<Component> components) {
        SearchForm searchForm = new SearchForm();
        searchForm.setComponents(components);
        searchForm.setFormPosition(FormPosition.up);
        return searchForm;
    }
}
