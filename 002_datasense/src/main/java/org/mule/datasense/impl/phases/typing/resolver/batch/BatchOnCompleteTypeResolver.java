/*
 * Types a batch on-complete scope. The outer resolver defers to ScopeTypeResolver with
 * isPropagates always true. The nested ScopeIn ignores the incoming event when typing the scope
 * body. It defines an event whose only set part is a payload typed as the batch job result, the
 * same type the batch job resolver produces.
 */
package org.mule.datasense.impl.phases.typing.resolver.batch;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.ScopeTypeResolver;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.component.ComponentIdentifier;

public class BatchOnCompleteTypeResolver extends ScopeTypeResolver
{
    public BatchOnCompleteTypeResolver(ComponentIdentifier componentIdentiferScopeIn, ComponentIdentifier componentIdentiferScopeOut)
    {
        super(componentIdentiferScopeIn, componentIdentiferScopeOut);
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode)
    {
        return true;
    }

    public static class ScopeIn extends ScopeTypeResolver.ScopeIn
    {

        @Override
        protected EventType resolve(MessageProcessorNode messageProcessorNode,
                                    EventType inputEventType,
                                    TypingMuleAstVisitor typingMuleAstVisitor,
                                    TypingMuleAstVisitorContext visitorContext)
        {
            MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
            // The payload type is resolved by class name through the thread's context class
            // loader. It falls back to any when that class is not available.
            muleEventMetadataTypeBuilder.message().payload(BatchUtils.resolveBatchJobResultMetadataType(Thread.currentThread().getContextClassLoader()).orElse(TypesHelper.getTypeBuilder().anyType().build()));
            final EventType scopeEventType = TypeUtils.asEventType(muleEventMetadataTypeBuilder.build());
            // An empty used type and the result-payload event are attached as annotations, which
            // is how the scope body gets its type.
            messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
            messageProcessorNode.annotate(new DefinesTypeAnnotation(scopeEventType));
            // The flow after the node keeps the incoming type.
            return inputEventType;
        }
    }
}
