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
 * Types a choice router. Only one route runs, so each route is typed from the choice's own input
 * and the result is the union of the routes: a variable typed differently by two routes gets both
 * types, and one set by only some routes becomes optional.
 */
public class ChoiceTypeResolver extends StructuralNodeTypeResolver {

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
        List<EventType> routeEventTypes = messageProcessorNode.getMessageProcessorNodes()
                .map(routeMessageProcessorNode -> typingMuleAstVisitor.resolveType(routeMessageProcessorNode, inputEventType,
                                                                                  typingMuleAstVisitorContext))
                .collect(Collectors.toList());

        EventType outputEventType = TypeUtils.union(routeEventTypes, typingMuleAstVisitorContext.getExpressionLanguageMetadataService());

        messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
        messageProcessorNode.annotate(new DefinesTypeAnnotation(outputEventType));
        return outputEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        return true;
    }

    @Override
    protected boolean isSequential() {
        // Routes are alternatives, not steps of one chain.
        return false;
    }

    /**
     * A when route: its processors run in order from the choice's input.
     */
    public static class ChoiceWhenTypeResolver extends ProcessorChainTypeResolver {

    }

    /**
     * The otherwise route: its processors run in order from the choice's input.
     */
    public static class ChoiceOtherwiseTypeResolver extends ProcessorChainTypeResolver {

    }
}
