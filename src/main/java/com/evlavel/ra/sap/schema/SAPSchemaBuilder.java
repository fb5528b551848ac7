/*
 * Builds the request and response XML schemas of an SAP function as JDOM documents. Each public
 * method copies the function name and IDoc flags from a runtime or event interaction spec into a
 * design-time spec and runs it on the given CCI connection. The returned Castor schema is written
 * to text and parsed back with SAXBuilder. Parsing and I/O failures are wrapped in EICSException,
 * while ResourceException from the interaction passes through to the caller.
 */
package com.evlavel.ra.sap.schema;

import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.schema.SchemaBuilder;
import com.evlavel.ra.cci.CciXSDRecord;
import com.evlavel.ra.interaction.InvalidFunctionException;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPDesignTimeInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.util.LoggerFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;

import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.writer.SchemaWriter;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

/**
 * Based on the <code>InteractionSpec</code> and the <code>Connection</code> 
 * this class creates the request and response schemas of an SAP function
 * through a design time interaction.
 */
public final class SAPSchemaBuilder extends SchemaBuilder {
    private final static String CLASS_NAME = "com.evlavel.ra.sap.schema.SAPSchemaBuilder";

	private static Logger logger = LoggerFactory.getLogger(CLASS_NAME, "sap-bundle");

    /**
     * Return the XML schema of the request data of the function.
     */
    @Override
    public Document createRequestSchema(Object connection, InteractionSpec iSpec) throws EICSException, ResourceException {
		logger.entering(CLASS_NAME,"createRequestSchema");
		// Stays null, and is returned as null, when no interaction spec is given.
		Document document = null;

		try {
			if(iSpec != null) {
				// If iSpec is neither a runtime nor an event spec, none of the branches below
				// match, so the design-time spec keeps its default name and flags.
				SAPDesignTimeInteractionSpec dtISpec = new SAPDesignTimeInteractionSpec();			
				if(iSpec instanceof SAPRuntimeInteractionSpec) {
					dtISpec.setFunctionName(((SAPRuntimeInteractionSpec)iSpec).getFunctionName());
					dtISpec.setSapIDocument(((SAPRuntimeInteractionSpec)iSpec).isSapIDocument());
					dtISpec.setExpandIDocument(((SAPRuntimeInteractionSpec)iSpec).isExpandIDocument());
				}
				else if(iSpec instanceof SAPEventInteractionSpec){
					dtISpec.setFunctionName(((SAPEventInteractionSpec)iSpec).getFunctionName());
					dtISpec.setSapIDocument(((SAPEventInteractionSpec)iSpec).isSapIDocument());
					dtISpec.setExpandIDocument(((SAPEventInteractionSpec)iSpec).isExpandIDocument());
				}
				// REQUEST_SCHEMA asks the design-time interaction for the request schema;
				// createResponseSchema sends RESPONSE_SCHEMA and is otherwise identical.
				dtISpec.setFunction(SAPDesignTimeInteractionSpec.REQUEST_SCHEMA);
				// The connection argument is typed as Object but must be a CCI Connection, or the
				// cast fails.
				Interaction interaction =((Connection)connection).createInteraction();
				// The design-time interaction takes no input record; the schema comes back inside
				// a CciXSDRecord.
				CciXSDRecord record = (CciXSDRecord)interaction.execute(dtISpec, null);
				Schema schema = record.getXSDDocument();

				// The Castor schema model is turned into a JDOM Document by writing it as text and
				// parsing that text again.
				StringWriter sWriter = new StringWriter();
				SchemaWriter schemaWriter = new SchemaWriter(sWriter);
				schemaWriter.write(schema);
				sWriter.flush();
				SAXBuilder builder = new SAXBuilder();
				document = builder.build(new StringReader(sWriter.toString()));
				// Closing happens only after parsing, because the reader works on the string built
				// from this writer.
				sWriter.close();
			}
		} catch(JDOMException je) {
			EICSException ee = new EICSException("jdom_exception", je);
			logger.throwing(CLASS_NAME, "createRequestSchema", je);
			throw ee;
		} catch(SAXException se) {
			EICSException ee = new EICSException("sax_exception", se);
			logger.throwing(CLASS_NAME, "createRequestSchema", se);
			throw ee;
		} catch(IOException ie) {
			EICSException ee = new EICSException("io_exception", ie);
			logger.throwing(CLASS_NAME, "createRequestSchema", ie);
			throw ee;
		} catch(InvalidFunctionException ie) {
			EICSException ee = new EICSException("io_exception", ie);
			logger.throwing(CLASS_NAME, "createRequestSchema", ie);
			throw ee;
		}
		// Only reached on success; on a wrapped failure the exiting trace is skipped.
		logger.exiting(CLASS_NAME,"createRequestSchema");
		return document;		
    }

    
    
    /**
     * Return the XML schema of the response data of the function.
     */
    @Override
    public Document createResponseSchema(Object connection, InteractionSpec iSpec) throws EICSException, ResourceException {
		logger.entering(CLASS_NAME,"createResponseSchema");
		// As in the request method, a null spec gives a null document.
		Document document = null;

		try {
			if(iSpec != null) {
				SAPDesignTimeInteractionSpec dtISpec = new SAPDesignTimeInteractionSpec();			
				// The same field copy as for the request schema, so both schemas describe the same
				// function with the same IDoc settings.
				if(iSpec instanceof SAPRuntimeInteractionSpec) {
					dtISpec.setFunctionName(((SAPRuntimeInteractionSpec)iSpec).getFunctionName());
					dtISpec.setSapIDocument(((SAPRuntimeInteractionSpec)iSpec).isSapIDocument());
					dtISpec.setExpandIDocument(((SAPRuntimeInteractionSpec)iSpec).isExpandIDocument());
				}
				else if(iSpec instanceof SAPEventInteractionSpec){
					dtISpec.setFunctionName(((SAPEventInteractionSpec)iSpec).getFunctionName());
					dtISpec.setSapIDocument(((SAPEventInteractionSpec)iSpec).isSapIDocument());
					dtISpec.setExpandIDocument(((SAPEventInteractionSpec)iSpec).isExpandIDocument());
				}
				dtISpec.setFunction(SAPDesignTimeInteractionSpec.RESPONSE_SCHEMA);
				Interaction interaction =((Connection)connection).createInteraction();
				// The interaction gives back a record of the response side.
				CciXSDRecord record = (CciXSDRecord)interaction.execute(dtISpec, null);
				Schema schema = record.getXSDDocument();

				StringWriter sWriter = new StringWriter();
				SchemaWriter schemaWriter = new SchemaWriter(sWriter);
				schemaWriter.write(schema);
				sWriter.flush();
				SAXBuilder builder = new SAXBuilder();
				// The same text round trip as for the request schema turns the Castor schema into
				// a JDOM Document.
				document = builder.build(new StringReader(sWriter.toString()));
				sWriter.close();
			}
		} catch(JDOMException je) {
			EICSException ee = new EICSException("jdom_exception", je);
			logger.throwing(CLASS_NAME, "createResponseSchema", je);
			throw ee;
		} catch(SAXException se) {
			EICSException ee = new EICSException("sax_exception", se);
			logger.throwing(CLASS_NAME, "createResponseSchema", se);
			throw ee;
		} catch(IOException ie) {
			EICSException ee = new EICSException("io_exception", ie);
			logger.throwing(CLASS_NAME, "createResponseSchema", ie);
			throw ee;
		} catch(InvalidFunctionException ie) {
			// InvalidFunctionException is wrapped under the same message key as the I/O failure
			// above.
			EICSException ee = new EICSException("io_exception", ie);
			logger.throwing(CLASS_NAME, "createResponseSchema", ie);
			throw ee;
		}
		logger.exiting(CLASS_NAME,"createResponseSchema");
		return document;		
    }
    
}
