/*
 * Searches a subject's private credentials for the PasswordCredential tied to one managed
 * connection factory. ManagedConnectionImpl uses the result to replace the request's user name and
 * password.
 */
package com.evlavel.ra.util;

import java.util.Iterator;

import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 * Finds the credentials a container put in a Subject for a managed connection factory.
 */
public class PasswordCredentialHelper {

	/**
	 * @return the subject's private PasswordCredential for the factory, null when it has none
	 */
	public static PasswordCredential getPasswordCredential(Subject subject,
			ConnectionRequestInfo info, ManagedConnectionFactory mcf) {
		// Only PasswordCredential instances are visited, and subject must not be null. The info
		// argument plays no part in the choice.
		Iterator iterator = subject.getPrivateCredentials(PasswordCredential.class).iterator();
		while (iterator.hasNext()) {
			PasswordCredential credential = (PasswordCredential) iterator.next();
			// Matching rests on the factory's equals method. When several credentials name the
			// same factory, the first one found wins.
			if (mcf.equals(credential.getManagedConnectionFactory())) {
				return credential;
			}
		}
		return null;
	}
}
