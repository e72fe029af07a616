/*
 * Types a raise-error node. It records empty used and defined types and returns an empty event.
 * When the node has a component model whose General "type" parameter yields an error model, it
 * also gets a throws-errors annotation holding just that one error. The node reports that it
 * propagates.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Collections;
import java.util.Optional;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.ThrowsErrorsTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingUtils;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Types a raise-error: it leaves the event as it is and throws the error named by its "type"
 * parameter, which then reaches the enclosing error handling context.
 */
public class RaiseErrorTypeResolver extends SingleNodeTypeResolver {

    private static final String PARAMETER_TYPE = "type";

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

    /**
     * Nothing is thrown without a component model or without a readable error type.
     */
    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
        // Both annotations are empty because the node's own work reads no variable and declares
        // none; the thrown error is recorded separately below.
        messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
        messageProcessorNode.annotate(new DefinesTypeAnnotation(new EventType()));

        ComponentAst componentModel = messageProcessorNode.getComponentModel();
        if (componentModel != null) {
            // The parameter's right-hand value is cast to String. If that value is null, or
            // createErrorModel returns empty for it, no throws-errors annotation is added and the
            // node throws nothing.
            Optional.ofNullable((String) componentModel.getParameter("General", PARAMETER_TYPE).getValue().getRight())
                    .flatMap(ErrorHandlingUtils::createErrorModel)
                    .ifPresent(errorModel -> messageProcessorNode
                            .annotate(new ThrowsErrorsTypeAnnotation(Collections.singleton(errorModel))));
        }
        // A new empty event, not the input: the node defines nothing of its own, matching the
        // empty defines annotation above.
        return new EventType();
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        return true;
    }
}
