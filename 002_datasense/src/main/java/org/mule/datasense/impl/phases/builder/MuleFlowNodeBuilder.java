/*
 * Builds a MuleFlowNode from its identifier, an optional component model and a single root
 * processor builder. build() builds the processor subtree first, then creates the flow, then links
 * the root processor back to the flow.
 */
package org.mule.datasense.impl.phases.builder;

import java.util.function.Consumer;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Builds a flow node. A flow holds at most one processor, its root; adding another replaces it.
 */
public class MuleFlowNodeBuilder implements AstNodeBuilder<MuleFlowNode> {

    private final ComponentIdentifier componentIdentifier;
    private ComponentAst componentModel;
    /**
     * Stays null until messageProcessor is called, and a flow built without one gets a null root
     * processor.
     */
    private MessageProcessorNodeBuilder rootMessageProcessorNodeBuilder;

    public MuleFlowNodeBuilder(ComponentIdentifier componentIdentifier) {
        this.componentIdentifier = componentIdentifier;
    }

    public MuleFlowNodeBuilder config(ComponentAst componentModel) {
        this.componentModel = componentModel;
        return this;
    }

    /**
     * The given processor becomes the flow's root.
     */
    public MuleFlowNodeBuilder messageProcessor(MessageProcessorNodeBuilder messageProcessorNodeBuilder) {
        // The flag is set on the builder, so the built node reports itself as a root node, and
        // UnknownTypeResolverAnnotator skips such nodes.
        messageProcessorNodeBuilder.root();
        this.rootMessageProcessorNodeBuilder = messageProcessorNodeBuilder;
        return this;
    }

    public MuleFlowNodeBuilder messageProcessor(ComponentIdentifier componentIdentifier,
            Consumer<MessageProcessorNodeBuilder> consumer) {
        MessageProcessorNodeBuilder messageProcessorNodeBuilder = new MessageProcessorNodeBuilder(componentIdentifier);
        consumer.accept(messageProcessorNodeBuilder);
        return messageProcessor(messageProcessorNodeBuilder);
    }

    @Override
    public MuleFlowNode build() {
        MessageProcessorNode rootMessageProcessorNode =
                rootMessageProcessorNodeBuilder == null ? null : rootMessageProcessorNodeBuilder.build();
        MuleFlowNode muleFlowNode = new MuleFlowNode(componentIdentifier, componentModel, rootMessageProcessorNode);
        // The guard keeps a flow without processors buildable; the parent link is set afterwards
        // because the processor node exists before the flow does.
        if (rootMessageProcessorNode != null) {
            rootMessageProcessorNode.setParentAstNode(muleFlowNode);
        }
        return muleFlowNode;
    }
}
