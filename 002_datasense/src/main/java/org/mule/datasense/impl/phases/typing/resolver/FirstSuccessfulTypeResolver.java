/*
 * Resolves each child route separately through the visitor, so every route is typed by its own
 * resolver, then merges the results with TypeUtils.union using the context's expression language
 * metadata service. The merged event type becomes the node's defined type and its return value.
 * ChoiceTypeResolver reuses all of this and changes only propagation.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

/**
 * Types a router whose output comes from whichever route ends up handling the event. Every route
 * is typed from the router's input and the output is the union of the routes. The input itself is
 * not propagated.
 */
public class FirstSuccessfulTypeResolver extends StructuralNodeTypeResolver {

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
        // Every route receives the same inputEventType, not the previous route's output, because
        // only one route's result reaches the next processor.
        List<EventType> routeEventTypes = messageProcessorNode.getMessageProcessorNodes()
                .map(routeMessageProcessorNode -> typingMuleAstVisitor.resolveType(routeMessageProcessorNode, inputEventType,
                                                                                  typingMuleAstVisitorContext))
                .collect(Collectors.toList());

        EventType outputEventType = TypeUtils.union(routeEventTypes, typingMuleAstVisitorContext.getExpressionLanguageMetadataService());

        // The router reads nothing by itself, so its used type is an empty event.
        messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
        messageProcessorNode.annotate(new DefinesTypeAnnotation(outputEventType));
        return outputEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        // False: fields of the input that no route defines are not carried past the router;
        // ChoiceTypeResolver returns true here.
        return false;
    }

    @Override
    protected boolean isSequential() {
        // False because the routes are alternatives, not a chain in which one route's output feeds
        // the next.
        return false;
    }
}
