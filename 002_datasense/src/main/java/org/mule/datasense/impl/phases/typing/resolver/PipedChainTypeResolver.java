package org.mule.datasense.impl.phases.typing.resolver;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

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
}
