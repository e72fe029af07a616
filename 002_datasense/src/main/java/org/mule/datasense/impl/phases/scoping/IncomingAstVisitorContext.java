package org.mule.datasense.impl.phases.scoping;

import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.BaseAstNodeVisitorContext;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * Context for the incoming-type pass. It carries the incoming event type alongside the registry,
 * notification and expression language service held by the base context.
 */
public class IncomingAstVisitorContext extends BaseAstNodeVisitorContext {

    /**
     * Null until set; IncomingAstVisitor sets it to an empty EventType when it enters a flow.
     */
    private EventType incomingEventType;

    public IncomingAstVisitorContext(TypeResolverRegistry typeResolverRegistry,
                                     AstNotification astNotification,
                                     ExpressionLanguageMetadataService expressionLanguageMetadataService) {
        super(typeResolverRegistry, astNotification, expressionLanguageMetadataService);
    }

    public EventType getIncomingEventType() {
        return incomingEventType;
    }

    public void setIncomingEventType(EventType incomingEventType) {
        this.incomingEventType = incomingEventType;
    }

}
