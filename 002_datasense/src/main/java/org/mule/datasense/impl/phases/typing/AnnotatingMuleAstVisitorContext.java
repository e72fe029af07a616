/*
 * Visitor context for the annotating pass, adding the DataSense provider resolver that supplies
 * framework metadata and type declarations.
 */
package org.mule.datasense.impl.phases.typing;

import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.BaseAstNodeVisitorContext;

public class AnnotatingMuleAstVisitorContext extends BaseAstNodeVisitorContext {

    private final DataSenseProviderResolver dataSenseProviderResolver;

    public AnnotatingMuleAstVisitorContext(AstNotification astNotification, DataSenseProviderResolver dataSenseProviderResolver) {
        // The expression language metadata service is read from the resolver, so a null resolver
        // fails here with a NullPointerException.
        super(astNotification, dataSenseProviderResolver.getExpressionLanguageMetadataService());
        this.dataSenseProviderResolver = dataSenseProviderResolver;
    }

    public DataSenseProviderResolver getDataSenseProviderResolver() {
        return dataSenseProviderResolver;
    }

}
