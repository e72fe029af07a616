package org.mule.datasense.impl.phases.typing.resolver;

import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.component.ComponentIdentifier;

/**
 * Types a parallel foreach. The body is typed per element as in foreach, but unlike foreach the
 * scope's result is collected: its payload is an array of the messages the body produces, or a
 * variable holding that array when a target is set.
 */
public class ParallelForEachTypeResolver extends ForEachTypeResolver {

    @Override
    protected EventType resolveOutputEventType(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                               EventType innerEventType, TypingMuleAstVisitor typingMuleAstVisitor,
                                               TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
        // With no body the inner event is null, and each element becomes an empty message.
        MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        muleEventMetadataTypeBuilder.message().payload().arrayType()
                .of(TypeUtils.getMessageMetadataType(innerEventType)
                        .orElse(TypesHelper.getMessageMetadataTypeBuilder().build()));

        EventType outputEventType = processTarget(TypeUtils.asEventType(muleEventMetadataTypeBuilder.build()),
                                                  messageProcessorNode, typingMuleAstVisitorContext);
        messageProcessorNode.annotate(new DefinesTypeAnnotation(outputEventType));
        return outputEventType;
    }

    @Override
    protected ComponentIdentifier getComponentIdentifierForeachScopeIn() {
        return DefaultDataSense.COMPONENT_IDENTIFIER_PARALLEL_FOREACH_SCOPE_IN;
    }

    /**
     * The same per-element event as foreach, with the counter variable named "index" by default.
     */
    public static class ParallelForEachScopeIn extends ForEachTypeResolver.ForEachScopeIn {

        private static final String DEFAULT_COUNTER_VARIABLE_NAME = "index";

        @Override
        protected String getDefaultCounterVariableName() {
            return DEFAULT_COUNTER_VARIABLE_NAME;
        }
    }
}
