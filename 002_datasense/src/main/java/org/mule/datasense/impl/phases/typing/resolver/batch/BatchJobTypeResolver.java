/*
 * Types a batch job scope and its entry point. The outer resolve first lets ScopeTypeResolver
 * compute the output, then also declares a payload typed as the batch job result class. This
 * happens when that class can be loaded. The nested ScopeIn builds the event seen by the job's
 * first step from the incoming payload. It records that event as the node's defined type and an
 * empty used type, and returns the incoming type unchanged. Both layers report isPropagates or the
 * context's expected type without extra logic.
 */
package org.mule.datasense.impl.phases.typing.resolver.batch;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitor;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitorContext;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.ForEachTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.ScopeTypeResolver;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.component.ComponentIdentifier;

public class BatchJobTypeResolver extends ScopeTypeResolver {

    public BatchJobTypeResolver(ComponentIdentifier componentIdentiferScopeIn, ComponentIdentifier componentIdentiferScopeOut) {
        super(componentIdentiferScopeIn, componentIdentiferScopeOut);
    }

    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType, TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
        // The base scope output comes first; the result payload is then merged into it. Whether
        // the merge lets that payload replace the base payload depends on TypeUtils.merge. The
        // same result-payload event is also stored as this node's DefinesTypeAnnotation.
        EventType outputEventType = super.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);
        final MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        // The result class is resolved through the current thread's context class loader. If it
        // cannot be found there, the payload is typed as any instead of failing.
        muleEventMetadataTypeBuilder.message().payload(BatchUtils.resolveBatchJobResultMetadataType(Thread.currentThread().getContextClassLoader()).orElse(TypesHelper.getTypeBuilder().anyType().build()));
        EventType definesEventType = TypeUtils.asEventType(muleEventMetadataTypeBuilder.build());
        messageProcessorNode.annotate(new DefinesTypeAnnotation(definesEventType));
        outputEventType = TypeUtils.merge(outputEventType, definesEventType);
        return outputEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        return true;
    }

    public static class ScopeIn extends ScopeTypeResolver.ScopeIn {

        @Override
        protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType, TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext)
        {
            // Like the aggregator entry, the inner event becomes an annotation, and the incoming
            // type is returned untouched for the rest of the flow.
            EventType scopeEventType = buildInnerEventType(messageProcessorNode, inputEventType, visitorContext);
            messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
            messageProcessorNode.annotate(new DefinesTypeAnnotation(scopeEventType));
            return inputEventType;
        }

        /**
         * Unlike the aggregator, no variables are declared. The payload is derived from the
         * incoming payload by ForEachTypeResolver.buildInnerPayloadType. Every Optional step is
         * flat-mapped, so a missing message, payload or inner type all fall back to any.
         * Attributes are void.
         */
        private EventType buildInnerEventType(MessageProcessorNode messageProcessorNode, EventType inputEventType, TypingMuleAstVisitorContext visitorContext)
        {
            final MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();

            // The inner payload
            muleEventMetadataTypeBuilder.message()
                    .payload(TypeUtils.getMessageMetadataType(inputEventType)
                            .flatMap(MessageMetadataType::getPayloadType)
                            .flatMap(ForEachTypeResolver::buildInnerPayloadType)
                            .orElse(TypesHelper.getTypeBuilder().anyType().build()));

            // The inner attributes
            muleEventMetadataTypeBuilder.message().attributes().voidType();

            final MuleEventMetadataType muleEventMetadataType = muleEventMetadataTypeBuilder.build();
            return TypeUtils.asEventType(muleEventMetadataType);
        }

        /**
         * The expected type for the job entry is the one already in the visitor context.
         */
        @Override
        public EventType generateExpected(MessageProcessorNode messageProcessorNode, ExpectedAstVisitor expectedAstVisitor, ExpectedAstVisitorContext visitorContext) {
            return visitorContext.getExpectedEventType();
        }
    }

}
