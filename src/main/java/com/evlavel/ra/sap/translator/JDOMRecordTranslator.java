/*
 * Turns an XML request record into a ready JCO function call, and a finished call back into an XML
 * record. init must come first: it supplies the CCI connection used to reach the SAP repository
 * and the spec that names the function. toNative looks up the function template by name, sets
 * import parameters from the text of the IMPORT_PARAMS children, and appends table rows from the
 * TABLE_PARAMS items. toRecord writes every export and table parameter as text elements, so all
 * values pass as strings.
 */
package com.evlavel.ra.sap.translator;

import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.util.SAPConnectionUtil;
import com.sap.mw.jco.JCO;

import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Converts between a JDOMRecord and a JCO function. The document's root is named after the
 * function; the request holds IMPORT_PARAMS and TABLE_PARAMS, the response EXPORT_PARAMS and
 * TABLE_PARAMS. A parameter is an element of its name; a table holds one item element per row,
 * its fields as child elements.
 */
public class JDOMRecordTranslator implements RecordTranslator {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.translator.JDOMRecordTranslator";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	/**
	 * Set by init; toNative reaches the SAP repository through this connection.
	 */
	private Connection connection = null;
	private SAPRuntimeInteractionSpec iSpec = null;

	/**
	 * @param objs the connection, then the SAPRuntimeInteractionSpec
	 */
	public void init(Object[] objs) throws EISException {
		// objs must hold at least two entries, in this order. An entry of the wrong type fails
		// with ClassCastException.
		connection = (Connection) objs[0];
		iSpec = (SAPRuntimeInteractionSpec) objs[1];
	}

	/**
	 * @return a call of the spec's function, its import and table parameters set from the record
	 * @throws EISException when the SAP system has no function of that name
	 */
	public Object toNative(Record input) throws EISException {
		JCO.FunctionTemplate template = SAPConnectionUtil.getConnection(connection).getRepository()
			.getFunctionTemplate(iSpec.getFunctionName());
		// A missing template is logged with throwing and reported as an EISException before any
		// parameter is set.
		if (template == null) {
			EISException ee = new EISException("function_not_found: " + iSpec.getFunctionName());
			logger.throwing(CLASS_NAME, "toNative", ee);
			throw ee;
		}
		JCO.Function function = template.getFunction();
		// The input must be a JDOMRecord. Its root name is not checked against the function name.
		Element root = ((JDOMRecord) input).getDocument().getRootElement();
		// A missing IMPORT_PARAMS section gives no iterations. Each child's name is the parameter
		// and its text the value: for example, <MATNR>100</MATNR> sets MATNR to the string 100.
		for (Iterator it = children(root.getChild(SAPRuntimeInteractionSpec.IMPORT_PARAMS)); it.hasNext();) {
			Element param = (Element) it.next();
			function.getImportParameterList().setValue(param.getText(), param.getName());
		}
		for (Iterator it = children(root.getChild(SAPRuntimeInteractionSpec.TABLE_PARAMS)); it.hasNext();) {
			Element tableElement = (Element) it.next();
			// The table element's name must be a table parameter of the function.
			JCO.Table table = function.getTableParameterList().getTable(tableElement.getName());
			// Only children named item count as rows. Each appended row becomes the current one,
			// so the field values go into it.
			for (Iterator rows = tableElement.getChildren("item").iterator(); rows.hasNext();) {
				table.appendRow();
				for (Iterator fields = children((Element) rows.next()); fields.hasNext();) {
					Element field = (Element) fields.next();
					table.setValue(field.getText(), field.getName());
				}
			}
		}
		return function;
	}

	/**
	 * Returns an empty iterator for a missing element, so an absent section is skipped instead of
	 * failing.
	 */
	private static Iterator children(Element element) {
		return element == null ? Collections.emptyIterator() : element.getChildren().iterator();
	}

	/**
	 * @return a JDOMRecord of the function's export and table parameters
	 */
	public Record toRecord(Object object) throws EISException {
		JCO.Function function = (JCO.Function) object;
		// The root is named after the function, the same shape toNative reads.
		Element root = new Element(function.getName());
		// A null parameter list gives an empty section, because toElement checks for null.
		root.addContent(toElement(SAPRuntimeInteractionSpec.EXPORT_PARAMS, function.getExportParameterList()));
		root.addContent(toElement(SAPRuntimeInteractionSpec.TABLE_PARAMS, function.getTableParameterList()));
		return new JDOMRecord(new Document(root));
	}

	private static Element toElement(String name, JCO.ParameterList params) {
		Element element = new Element(name);
		// A table parameter becomes one item element per row, and any other parameter becomes the
		// element's text. Each value is cast to String.
		for (int i = 0; params != null && i < params.getFieldCount(); i++) {
			Element param = new Element(params.getName(i));
			if (params.isTable(i)) {
				JCO.Table table = params.getTable(i);
				for (int r = 0; r < table.getNumRows(); r++) {
					// setRow makes row r current so that getValue reads that row's fields.
					table.setRow(r);
					Element item = new Element("item");
					for (int f = 0; f < table.getFieldCount(); f++)
						item.addContent(new Element(table.getName(f)).setText((String) table.getValue(table.getName(f))));
					param.addContent(item);
				}
			} else
				param.setText((String) params.getValue(params.getName(i)));
			element.addContent(param);
		}
		return element;
	}
}
