/*
 * Carries the expected event type between ExpectedAstVisitor visits, on top of the registry,
 * notification sink and expression language service held by the base context.
 */
package org.mule.datasense.impl.phases.scoping;

import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.BaseAstNodeVisitorContext;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class ExpectedAstVisitorContext extends BaseAstNodeVisitorContext {

    /**
     * Null until set; every flow visit replaces it with an empty EventType, so a value set
     * beforehand only survives when the walk starts below a flow.
     */
    private EventType expectedEventType;

    public ExpectedAstVisitorContext(TypeResolverRegistry typeResolverRegistry,
                                     AstNotification astNotification,
                                     ExpressionLanguageMetadataService expressionLanguageMetadataService) {
        super(typeResolverRegistry, astNotification, expressionLanguageMetadataService);
    }

    public EventType getExpectedEventType() {
        return expectedEventType;
    }

    public void setExpectedEventType(EventType expectedEventType) {
        this.expectedEventType = expectedEventType;
    }

}
