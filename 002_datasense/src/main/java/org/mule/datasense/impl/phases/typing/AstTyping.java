/*
 * Groups the typing phases over a Mule AST behind one object holding the annotator and type
 * resolver registries. annotate runs the annotating visitor, and resolveTypes hands the tree and a
 * starting event type to a new TypingMuleAstVisitor. generateIncoming and generateExpected each
 * build a fresh context and run the matching scoping visitor.
 */
package org.mule.datasense.impl.phases.typing;

import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.ast.AstNode;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.annotators.AnnotatorsRegistry;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitor;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitorContext;
import org.mule.datasense.impl.phases.scoping.IncomingAstVisitor;
import org.mule.datasense.impl.phases.scoping.IncomingAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class AstTyping {

    private final TypeResolverRegistry typeResolverRegistry;
    private final AnnotatorsRegistry annotatorsRegistry;

    public AstTyping(AnnotatorsRegistry annotatorsRegistry, TypeResolverRegistry typeResolverRegistry) {
        this.annotatorsRegistry = annotatorsRegistry;
        this.typeResolverRegistry = typeResolverRegistry;
    }

    public void annotate(AstNode astNode, DataSenseProviderResolver dataSenseProviderResolver, AstNotification astNotification) {
        // Each call uses a new AnnotatingMuleAstVisitor; the overload below lets a caller supply
        // its own visitor instead.
        annotate(astNode, dataSenseProviderResolver, astNotification, new AnnotatingMuleAstVisitor(annotatorsRegistry));
    }

    public void annotate(AstNode astNode, DataSenseProviderResolver dataSenseProviderResolver, AstNotification astNotification, AnnotatingMuleAstVisitor annotatingMuleAstVisitor) {
        annotatingMuleAstVisitor.annotate(astNode, dataSenseProviderResolver, astNotification);
    }

    public void resolveTypes(AstNode astNode, EventType eventType, AstNotification astNotification, ExpressionLanguageMetadataService expressionLanguageMetadataService) {
        // A new typing visitor is built per call, so nothing is shared between calls through the
        // visitor instance.
        TypingMuleAstVisitor typingMuleAstVisitor = new TypingMuleAstVisitor(typeResolverRegistry, expressionLanguageMetadataService);
        typingMuleAstVisitor.resolveType(astNode, eventType, astNotification);
    }

    public void generateIncoming(AstNode astNode, EventType eventType, AstNotification astNotification, ExpressionLanguageMetadataService expressionLanguageMetadataService) {
        IncomingAstVisitorContext incomingAstVisitorContext = new IncomingAstVisitorContext(typeResolverRegistry,
                astNotification,
                expressionLanguageMetadataService);
        // Every flow visit overwrites this with an empty EventType, so it matters only when
        // astNode is a message processor node. For an application or flow node, the incoming pass
        // starts from empty.
        incomingAstVisitorContext.setIncomingEventType(eventType);
        astNode.accept(new IncomingAstVisitor(), incomingAstVisitorContext);
    }

    public void generateExpected(AstNode astNode, EventType eventType, AstNotification astNotification, ExpressionLanguageMetadataService expressionLanguageMetadataService) {
        ExpectedAstVisitorContext expectedAstVisitorContext = new ExpectedAstVisitorContext(typeResolverRegistry,
                astNotification,
                expressionLanguageMetadataService);
        // As in the incoming pass, every flow visit replaces it with an empty type, so it only
        // applies when astNode is a message processor node.
        expectedAstVisitorContext.setExpectedEventType(eventType);
        // The visitor's return value is ignored, so nothing comes back even when astNode is a
        // message processor whose resolver produced an event type.
        astNode.accept(new ExpectedAstVisitor(), expectedAstVisitorContext);
    }

}
