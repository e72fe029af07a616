package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.runtime.api.meta.model.error.ErrorModel;

/**
 * Matches one error type, written "NAMESPACE:TYPE" or "TYPE". An error matches when it or one of
 * its ancestors has that type; a type written without a namespace matches it in any namespace.
 * "ANY" matches every error.
 */
public class DefaultErrorMatcher implements ErrorMatcher {

    private static final String ANY = "ANY";
    private static final String MULE = "MULE";

    private final String errorCode;
    private final Optional<QName> expectedErrorCode;

    public DefaultErrorMatcher(String errorCode) {
        this.errorCode = errorCode.trim();
        this.expectedErrorCode = ErrorHandlingUtils.createErrorCode(this.errorCode);
    }

    private static boolean matches(QName expectedErrorCode, QName errorCode) {
        String expectedNamespace = expectedErrorCode.getNamespaceURI();
        boolean anyNamespace = expectedNamespace.isEmpty();
        if (ANY.equals(expectedErrorCode.getLocalPart()) && (anyNamespace || MULE.equals(expectedNamespace))) {
            return true;
        }
        return expectedErrorCode.getLocalPart().equals(errorCode.getLocalPart())
                && (anyNamespace || expectedNamespace.equals(errorCode.getNamespaceURI()));
    }

    /**
     * An error type that cannot be read matches nothing.
     */
    @Override
    public boolean matches(ErrorModel error) {
        return expectedErrorCode
                .map(expected -> ErrorHandlingUtils.getErrorCodes(error).stream().anyMatch(code -> matches(expected, code)))
                .orElse(false);
    }

    @Override
    public String toString() {
        return errorCode;
    }
}
