package org.mule.datasense.impl.phases.typing.resolver;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.AstNodeBuilder;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MessageProcessorNodeBuilder;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Base for nodes whose children run one after another: the first child receives the node's input
 * and every later child the previous child's output.
 */
public abstract class PipedChainTypeResolver extends StructuralNodeTypeResolver {

    /**
     * The children are read once. The result is the last child's output, or the very input
     * instance when there are no children.
     */
    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode,
                                EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor,
                                TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
        List<MessageProcessorNode> messageProcessorNodes = messageProcessorNode.getMessageProcessorNodes()
                .collect(Collectors.toList());

        EventType pipedEventType = inputEventType;
        for (MessageProcessorNode pipedMessageProcessorNode : messageProcessorNodes) {
            pipedEventType = typingMuleAstVisitor.resolveType(pipedMessageProcessorNode, pipedEventType,
                                                              typingMuleAstVisitorContext);
        }
        return pipedEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        return true;
    }

    /**
     * Builds the node with a synthetic scope-in, sharing the node's component model, as its first
     * child, ahead of the given processors. There is no scope-out.
     */
    protected static Optional<AstNodeBuilder> generateScopeInAst(ComponentIdentifier componentIdentifierScopeIn,
                                                                 ComponentIdentifier componentIdentifier,
                                                                 ComponentAst componentModel,
                                                                 ComponentModelType componentModelType,
                                                                 List<MessageProcessorNodeBuilder> messageProcessorNodeBuilders) {
        MessageProcessorNodeBuilder messageProcessorNodeBuilder = new MessageProcessorNodeBuilder(componentIdentifier);
        messageProcessorNodeBuilder.config(componentModel);
        messageProcessorNodeBuilder.componentModelType(componentModelType);
        messageProcessorNodeBuilder.messageProcessor(componentIdentifierScopeIn, m -> {
            m.config(componentModel);
            m.synthetic();
        });
        messageProcessorNodeBuilders.forEach(messageProcessorNodeBuilder::messageProcessor);
        return Optional.of(messageProcessorNodeBuilder);
    }
}
