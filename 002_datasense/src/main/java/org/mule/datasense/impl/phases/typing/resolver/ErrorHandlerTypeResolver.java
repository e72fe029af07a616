package org.mule.datasense.impl.phases.typing.resolver;

import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_ON_ERROR_PROPAGATE;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

/**
 * Types an error handler. Entering it closes the current error handling context, so the errors
 * collected there so far are the ones its on-error children can handle, and errors raised inside
 * the handler go to the enclosing open context. The event goes on either as it came in (the result
 * of the scope's processors) or as an on-error-continue leaves it, so the handler defines the union
 * of those; an on-error-propagate's event never reaches the next processor.
 */
public class ErrorHandlerTypeResolver extends StructuralNodeTypeResolver {

    /**
     * A message processor node also when it is the root of a top-level error handler, which is
     * classified by the handler's own identifier.
     */
    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
        typingMuleAstVisitorContext.getErrorHandlingEnvironment().enterErrorHandling();

        List<EventType> resultEventTypes = new ArrayList<>(List.of(inputEventType));
        messageProcessorNode.getMessageProcessorNodes().forEach(onErrorMessageProcessorNode -> {
            EventType onErrorEventType = typingMuleAstVisitor.resolveType(onErrorMessageProcessorNode, inputEventType,
                                                                          typingMuleAstVisitorContext);
            if (!COMPONENT_IDENTIFIER_ON_ERROR_PROPAGATE.equals(onErrorMessageProcessorNode.getComponentIdentifier())) {
                resultEventTypes.add(onErrorEventType);
            }
        });

        EventType outputEventType = TypeUtils.union(resultEventTypes, typingMuleAstVisitorContext.getExpressionLanguageMetadataService());
        messageProcessorNode.annotate(new DefinesTypeAnnotation(outputEventType));
        return outputEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        return true;
    }

    @Override
    protected boolean isSequential() {
        // The on-error children are alternatives.
        return false;
    }

    /**
     * The handler works in the context of the scope it belongs to, so it opens none of its own.
     */
    @Override
    protected boolean definesErrorHandlingContext() {
        return false;
    }
}
