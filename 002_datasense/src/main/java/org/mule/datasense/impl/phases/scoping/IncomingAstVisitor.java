/*
 * Computes incoming event types over an application's flows in the same shape as the expected
 * pass. Flows are visited in order, each resets the context's incoming event type to an empty
 * EventType, and the root message processor is then handed to its type resolver's generateIncoming
 * together with this visitor and the context. Nested processors are reached only if the resolver
 * visits them.
 */
package org.mule.datasense.impl.phases.scoping;

import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.ast.AstNodeVisitor;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.types.EventType;

public class IncomingAstVisitor implements AstNodeVisitor<IncomingAstVisitorContext> {

    @Override
    public Object visit(MessageProcessorNode messageProcessorNode, IncomingAstVisitorContext visitorContext) {
        visitorContext.logger().enter(messageProcessorNode.getName());
        // Without a TypeResolverAnnotation, or when the registry returns no resolver for it, the
        // processor's incoming type is a new empty EventType.
        final EventType result = (EventType) visitorContext.getTypeResolverRegistry()
                .get(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class)
                        .map(TypeResolverAnnotation::getTypeResolver)
                        .orElse(null))
                .map(resolver -> resolver.generateIncoming(messageProcessorNode, this, visitorContext))
                .orElse(new EventType());

        visitorContext.logger().exit(messageProcessorNode.getName());

        return result;
    }

    @Override
    public Object visit(MuleApplicationNode muleApplicationNode, IncomingAstVisitorContext visitorContext) {
        visitorContext.logger().enter(muleApplicationNode.getName());
        // The values returned by flow visits are dropped, and this visit itself returns null.
        muleApplicationNode.getMuleFlowNodes().forEach(muleFlowNode -> muleFlowNode.accept(this, visitorContext));
        visitorContext.logger().exit(muleApplicationNode.getName());
        return null;
    }

    @Override
    public Object visit(MuleFlowNode muleFlowNode, IncomingAstVisitorContext visitorContext) {
        visitorContext.logger().enter(muleFlowNode.getName());
        visitorContext.setIncomingEventType(new EventType());
        muleFlowNode.getRootMessageProcessorNode()
                .ifPresent(messageProcessorNode -> messageProcessorNode.accept(this, visitorContext));
        visitorContext.logger().exit(muleFlowNode.getName());
        return null;
    }
}
