/*
 * Computes expected event types by walking an application's flows down to their message
 * processors, where each processor's type resolver does the work. Flows are visited in order, each
 * flow resets the shared context's expected event type to an empty EventType, and then its root
 * processor is visited. There the resolver's generateExpected receives this visitor and the
 * context, so any descent into nested processors goes through the resolver rather than this class.
 */
package org.mule.datasense.impl.phases.scoping;

import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.ast.AstNodeVisitor;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.types.EventType;

public class ExpectedAstVisitor implements AstNodeVisitor<ExpectedAstVisitorContext> {

    @Override
    public Object visit(MessageProcessorNode messageProcessorNode, ExpectedAstVisitorContext visitorContext) {
        visitorContext.logger().enter(messageProcessorNode.getName());
        // The resolver comes from the node's TypeResolverAnnotation; a node without one, or one
        // the registry yields nothing for, gets a fresh empty EventType instead of failing.
        final EventType result = (EventType) visitorContext.getTypeResolverRegistry()
                .get(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class)
                        .map(TypeResolverAnnotation::getTypeResolver)
                        .orElse(null))
                .map(resolver -> resolver.generateExpected(messageProcessorNode, this, visitorContext))
                .orElse(new EventType());

        visitorContext.logger().exit(messageProcessorNode.getName());

        return result;
    }

    @Override
    public Object visit(MuleApplicationNode muleApplicationNode, ExpectedAstVisitorContext visitorContext) {
        visitorContext.logger().enter(muleApplicationNode.getName());
        muleApplicationNode.getMuleFlowNodes().forEach(muleFlowNode -> muleFlowNode.accept(this, visitorContext));
        visitorContext.logger().exit(muleApplicationNode.getName());
        return null;
    }

    @Override
    public Object visit(MuleFlowNode muleFlowNode, ExpectedAstVisitorContext visitorContext) {
        visitorContext.logger().enter(muleFlowNode.getName());
        visitorContext.setExpectedEventType(new EventType());
        muleFlowNode.getRootMessageProcessorNode()
                .ifPresent(mp -> mp.accept(this, visitorContext));
        visitorContext.logger().exit(muleFlowNode.getName());
        return null;
    }

}
