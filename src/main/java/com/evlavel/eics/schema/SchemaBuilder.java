/*
 * An abstract builder of the request and response schemas of an interaction, as JDOM documents.
 * The connection is passed untyped, so each subclass decides which connection type it expects.
 */
package com.evlavel.eics.schema;

import com.evlavel.eics.exception.EICSException;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;

import org.jdom.Document;

/**
 * Builds the XML schemas of the request and response of an interaction.
 */
public abstract class SchemaBuilder {

	/**
	 * @param connection the connection the schema is read through
	 */
	public abstract Document createRequestSchema(Object connection, InteractionSpec iSpec)
			throws EICSException, ResourceException;

	public abstract Document createResponseSchema(Object connection, InteractionSpec iSpec)
			throws EICSException, ResourceException;
}
