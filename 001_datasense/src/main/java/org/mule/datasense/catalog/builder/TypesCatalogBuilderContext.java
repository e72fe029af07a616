package org.mule.datasense.catalog.builder;

import org.mule.datasense.common.util.Notifier;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * What loading the types of a catalog needs from outside: where to report problems, and the
 * expression language service that reads types written in its own type syntax.
 */
public class TypesCatalogBuilderContext {

    private final Notifier notifier;
    private final ExpressionLanguageMetadataService expressionLanguageMetadataService;

    public TypesCatalogBuilderContext(Notifier notifier, ExpressionLanguageMetadataService expressionLanguageMetadataService) {
        this.notifier = notifier;
        this.expressionLanguageMetadataService = expressionLanguageMetadataService;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public ExpressionLanguageMetadataService getExpressionLanguageMetadataService() {
        return expressionLanguageMetadataService;
    }
}
