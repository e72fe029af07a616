/*
 * Checked exception a resolver throws, and TypesCatalog wraps unchecked failures in.
 */
package org.mule.datasense.catalog.model.resolver;

public class TypeResolverException extends Exception {

    public TypeResolverException(String message) {
        super(message);
    }

    public TypeResolverException(String message, Throwable cause) {
        super(message, cause);
    }
}
