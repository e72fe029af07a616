/*
 * Types a batch aggregator scope. The outer resolver defers to ScopeTypeResolver with isPropagates
 * always true. The nested ScopeIn runs at the scope's entry: it builds the event seen inside the
 * aggregator from the incoming event type. It records that event as the node's defined type, and
 * records an empty used type. It passes the incoming type on unchanged. It also answers the
 * expected-type phase by returning the expected type from its context.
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
import org.mule.datasense.impl.phases.typing.resolver.ScopeTypeResolver;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.component.ComponentIdentifier;

public class BatchAggregatorTypeResolver extends ScopeTypeResolver
{

    private static final String ATTR_STREAMING = "streaming";
    private static final String VARIABLE_RECORD = "record";
    private static final String VARIABLE_RECORDS = "records";

    public BatchAggregatorTypeResolver(ComponentIdentifier componentIdentiferScopeIn, ComponentIdentifier componentIdentiferScopeOut)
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
        protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType, TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext)
        {
            // The inner event is attached as an annotation rather than returned. This way the flow
            // after the node keeps the incoming type, while the scope body is typed from the
            // DefinesTypeAnnotation. The empty UsesTypeAnnotation records that the entry needs
            // nothing from the incoming event.
            EventType scopeEventType = buildInnerEventType(messageProcessorNode, inputEventType, visitorContext);
            messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
            messageProcessorNode.annotate(new DefinesTypeAnnotation(scopeEventType));
            return inputEventType;
        }

        private EventType buildInnerEventType(MessageProcessorNode messageProcessorNode, EventType inputEventType, TypingMuleAstVisitorContext visitorContext)
        {
            final MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();

            // The inner payload
            muleEventMetadataTypeBuilder.message()
                    .payload()
                    .arrayType()
                    .of(TypeUtils.getMessageMetadataType(inputEventType).flatMap(MessageMetadataType::getPayloadType).orElse(TypesHelper.getTypeBuilder().anyType().build()));

            // The inner attributes
            muleEventMetadataTypeBuilder.message().attributes().voidType();

            // The aggregation variable
            final MuleEventMetadataTypeBuilder recordType = TypeUtils.asMuleEventMetadataType(inputEventType);
            // The record variable carries the whole incoming event type, including message and
            // variables, not just the payload. In streaming mode it is exposed once as "record".
            // Otherwise it is exposed as "records", an array of that event type.
            if(isStreaming(messageProcessorNode)) {
                muleEventMetadataTypeBuilder.addVariable(VARIABLE_RECORD, recordType.build());
            } else {
                muleEventMetadataTypeBuilder.addVariable(VARIABLE_RECORDS, TypesHelper.getTypeBuilder().arrayType().of(recordType).build());
            }

            final MuleEventMetadataType muleEventMetadataType = muleEventMetadataTypeBuilder.build();
            return TypeUtils.asEventType(muleEventMetadataType);
        }

        private boolean isStreaming(MessageProcessorNode messageProcessorNode)
        {
            // Reads the "streaming" parameter of the "General" group and casts its right-hand
            // value to Boolean.
            return (Boolean) messageProcessorNode.getComponentModel().getParameter("General", ATTR_STREAMING).getValue().getRight();
        }

        @Override
        public EventType generateExpected(MessageProcessorNode messageProcessorNode, ExpectedAstVisitor expectedAstVisitor, ExpectedAstVisitorContext visitorContext)
        {
            // The expected type inside the scope is taken straight from the visitor context, with
            // nothing added by the aggregator.
            return visitorContext.getExpectedEventType();
        }
    }
}
