package org.mule.datasense.impl.util;

import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * Creates the expression-language metadata service used where no host hands one in (the tests).
 * The same service as {@link org.mule.datasense.util.ExpressionLanguageMetadataServiceUtils}.
 */
public class ExpressionLanguageMetadataServiceUtils {

    /**
     * A new service each call; it keeps no state between calls.
     */
    public static ExpressionLanguageMetadataService createExpressionLanguageMetadataService() {
        return org.mule.datasense.util.ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService();
    }
}
