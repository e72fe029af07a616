package org.mule.datasense.util;

import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.metadata.standin.StandInExpressionLanguageMetadataService;

/**
 * Creates the expression-language metadata service used where no host hands one in (the tests):
 * the stand-in for the host's engine, which types a small part of the language.
 */
public class ExpressionLanguageMetadataServiceUtils {

    /**
     * A new service each call; it keeps no state between calls.
     */
    public static ExpressionLanguageMetadataService createExpressionLanguageMetadataService() {
        return new StandInExpressionLanguageMetadataService();
    }
}
