/*
 * Answers design-time queries on a CCI connection. execute unwraps the SAP connection and builds a
 * JDOM model, either of a function's parameters or of an IDoc type's segments. It then returns
 * that model as is, or turns it into a Castor schema through toDecl. Function models come from
 * repository metadata, and IDoc models from one IDOCTYPE_READ_COMPLETE call. The connection's
 * client is handed back after every execute.
 */
package com.evlavel.ra.sap.interaction.designtime;

import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.cci.CciXSDRecord;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.interaction.SAPDesignTimeInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.util.SAPConnectionUtil;
import com.sap.mw.jco.JCO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;

import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SchemaException;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Reads the metadata of a function, or of an IDoc type, from the SAP system. Codes 0 and 1 give
 * the XML schema of the request (import and table parameters) or of the response (export and
 * table parameters) as a CciXSDRecord, in the layout of JDOMRecordTranslator; codes 4 and 5 give
 * the IDoc model, the IDoc type's segments and fields as a document, as a JDOMRecord. For an IDoc
 * spec the function name is the IDoc type, and both schemas describe the IDoc.
 */
public class SAPDesignTimeInteraction {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.interaction.designtime.SAPDesignTimeInteraction";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	private Connection connection = null;

	public SAPDesignTimeInteraction(Connection connection) {
		this.connection = connection;
	}

	public Record execute(SAPDesignTimeInteractionSpec iSpec) throws EISException {
		logger.entering(CLASS_NAME, "execute", iSpec);
		short code = iSpec.getFunction();
		SAPConnection sapConnection = SAPConnectionUtil.getConnection(connection);
		try {
			// The two class codes are refused here, so only schema and model codes go on.
			if (code == SAPDesignTimeInteractionSpec.REQUEST_CLASS || code == SAPDesignTimeInteractionSpec.RESPONSE_CLASS)
				throw new EISException("invalid_function");
			// Only REQUEST_SCHEMA picks the import side of a function; every other code, the model
			// codes included, builds the export side.
			Element model = iSpec.isSapIDocument() ? idocModel(sapConnection, iSpec.getFunctionName())
				: functionModel(sapConnection, iSpec.getFunctionName(), code == SAPDesignTimeInteractionSpec.REQUEST_SCHEMA);
			// Codes from REQUEST_IDOC_MODEL up return the model itself; lower codes go on to the
			// schema.
			if (code >= SAPDesignTimeInteractionSpec.REQUEST_IDOC_MODEL)
				return new JDOMRecord(new Document(model));
			Schema schema = new Schema();
			// Starts at depth 0, so the parameter lists one level down sit at depth 1, where
			// toDecl keeps even an empty list as a complex type.
			schema.addElementDecl(toDecl(schema, model, 0, iSpec.isSapIDocument()));
			return new CciXSDRecord(schema);
		} catch (JCO.Exception je) {
			throw SAPConnection.toEISException(je);
		} catch (SchemaException se) {
			EISException ee = new EISException(se.getMessage());
			ee.setLinkedException(se);
			throw ee;
		} finally {
			// idocModel takes the client through getJCOClient, so the client is handed back on
			// every path.
			sapConnection.releaseClient();
		}
	}

	/**
	 * An empty request or response document of the function.
	 */
	private Element functionModel(SAPConnection sapConnection, String name, boolean request) throws EISException {
		JCO.FunctionTemplate template = sapConnection.getRepository().getFunctionTemplate(name);
		if (template == null)
			throw new EISException("function_not_found: " + name);
		JCO.Function function = template.getFunction();
		Element root = new Element(name);
		// The request model lists the import parameters first and the response model the export
		// ones; table parameters follow in both.
		root.addContent(paramsModel(request ? SAPRuntimeInteractionSpec.IMPORT_PARAMS : SAPRuntimeInteractionSpec.EXPORT_PARAMS,
			request ? function.getImportParameterList() : function.getExportParameterList()));
		root.addContent(paramsModel(SAPRuntimeInteractionSpec.TABLE_PARAMS, function.getTableParameterList()));
		return root;
	}

	private Element paramsModel(String name, JCO.ParameterList params) {
		Element element = new Element(name);
		// A null list gives an empty element, and only table parameters get children. For example,
		// a table ITAB with fields A and B gives ITAB holding item, which holds A and B. Scalar
		// and structure parameters stay empty leaves.
		for (int i = 0; params != null && i < params.getFieldCount(); i++) {
			Element param = new Element(params.getName(i));
			if (params.isTable(i)) {
				Element item = new Element("item");
				for (int f = 0; f < params.getTable(i).getFieldCount(); f++)
					item.addContent(new Element(params.getTable(i).getName(f)));
				param.addContent(item);
			}
			element.addContent(param);
		}
		return element;
	}

	/**
	 * The IDoc type's segments, nested under their parents, each holding its fields.
	 */
	private Element idocModel(SAPConnection sapConnection, String idocType) {
		JCO.Function function = sapConnection.getRepository().getFunctionTemplate("IDOCTYPE_READ_COMPLETE").getFunction();
		function.getImportParameterList().setValue(idocType, "IDOCTYP");
		sapConnection.getJCOClient().execute(function);
		JCO.Table segments = function.getTableParameterList().getTable("SEGMENTS");
		JCO.Table fields = function.getTableParameterList().getTable("FIELDS");
		Map elements = new HashMap();
		// The root is kept in the same map as the segments, so the parent pass can attach a
		// segment to it like to any other segment.
		elements.put("", new Element(idocType));
		// Every segment element is made first, so the field and parent passes can find any segment
		// whatever the order of the rows.
		for (int r = 0; r < segments.getNumRows(); r++) {
			segments.setRow(r);
			elements.put(segments.getValue("SEGMENT"), new Element((String) segments.getValue("SEGMENT")));
		}
		for (int r = 0; r < fields.getNumRows(); r++) {
			fields.setRow(r);
			((Element) elements.get(fields.getValue("SEGMENT"))).addContent(new Element((String) fields.getValue("FIELD")));
		}
		// Runs after the fields are added, so within each segment its fields come before its child
		// segments.
		for (int r = 0; r < segments.getNumRows(); r++) {
			segments.setRow(r);
			((Element) elements.get(segments.getValue("PARENT"))).addContent((Element) elements.get(segments.getValue("SEGMENT")));
		}
		return (Element) elements.get("");
	}

	/**
	 * The declaration of a model element: a leaf is an optional string, a parameter list or an
	 * element with children a sequence of them; table rows and IDoc segments may repeat.
	 */
	private ElementDecl toDecl(Schema schema, Element element, int depth, boolean idoc) throws SchemaException {
		ElementDecl decl = new ElementDecl(schema, element.getName());
		List children = element.getChildren();
		// A childless element becomes an optional string, except at depth 1, where an empty
		// parameter list still becomes an empty sequence. For example, a function without table
		// parameters still declares its table-parameters element.
		if (children.isEmpty() && depth != 1) {
			decl.setType(schema.getSimpleType("string", schema.getSchemaNamespace()));
			decl.setMinOccurs(0);
			return decl;
		}
		ComplexType type = schema.createComplexType();
		Group sequence = new Group();
		for (Iterator it = children.iterator(); it.hasNext();)
			sequence.addElementDecl(toDecl(schema, (Element) it.next(), depth + 1, idoc));
		type.addGroup(sequence);
		decl.setType(type);
		// Elements below the root that have children may repeat when the model is an IDoc or when
		// the element is a table row named item; -1 leaves the count unbounded. For example, in
		// ITAB/item/A only item repeats, while ITAB and its parameter list occur once.
		if (depth > 0 && !children.isEmpty() && (idoc || element.getName().equals("item")))
			decl.setMaxOccurs(-1);
		return decl;
	}
}
