/*
 * Types a collection-splitter node: its input payload is treated as an array, and the event it
 * defines carries the array's element type as payload. resolve stores the uses type (an
 * array-of-any message combined with the incoming message) and the defines type derived from it,
 * then returns the input unchanged. Because isPropagates is true, the base resolveTypes merges the
 * input, this unchanged result and the defines type into the output. A declared signature on the
 * node still overrides both annotations afterwards.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.mule.datasense.impl.model.types.TypeUtils.asEventType;
import static org.mule.datasense.impl.model.types.TypeUtils.override;
import static org.mule.datasense.impl.phases.builder.ComponentModelType.MESSAGE_PROCESSOR_NODE;

import java.util.Optional;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

public class CollectionSplitterTypeResolver extends SingleNodeTypeResolver {

    /**
     * Ties this resolver to MESSAGE_PROCESSOR_NODE component models.
     */
    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(MESSAGE_PROCESSOR_NODE);
    }

    /**
     * The default message is combined through TypeUtils.override with the incoming message type;
     * null is passed when the input event has no message. The returned event always contains a
     * message, which getDefinesEventType relies on.
     */
    private EventType getUsesEventType(EventType inputEventType) {
        final MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        final MessageMetadataTypeBuilder defaultMessageMetadataTypeBuilder = TypesHelper.getMessageMetadataTypeBuilder();

        // `payload` can only be an `ARRAY_TYPE`, that's why we set it with `anyType`
        defaultMessageMetadataTypeBuilder.payload().arrayType().of().anyType();


        muleEventMetadataTypeBuilder.message((MessageMetadataType) override(
                defaultMessageMetadataTypeBuilder.build(),
                TypeUtils.getMessageMetadataType(inputEventType).orElse(null)));

        return asEventType(muleEventMetadataTypeBuilder.build());
    }

    /**
     * Throws IllegalArgumentException when the event has no message, which does not happen for the
     * output of getUsesEventType.
     */
    private EventType getDefinesEventType(EventType usesEventType) {
        final MessageMetadataType usesMessageMetadataType = TypeUtils.getMessageMetadataType(usesEventType).orElseThrow(IllegalArgumentException::new);
        // An array payload gives its element type, so a payload typed as an array of numbers
        // becomes a number. Any other payload, or no payload at all, gives anyType.
        final MetadataType payloadType = usesMessageMetadataType.getPayloadType().filter(metadataType -> metadataType instanceof ArrayType)
                .map(metadataType -> (ArrayType) metadataType)
                .map(ArrayType::getType)
                .orElse(TypesHelper.getTypeBuilder().anyType().build());

        final MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();

        // Only the payload is replaced; the other parts of the uses message are combined from
        // usesMessageMetadataType.
        muleEventMetadataTypeBuilder.message(
                (MessageMetadataType) override(
                        usesMessageMetadataType,
                        new MessageMetadataTypeBuilder().payload(payloadType).build()
                ));
        return asEventType(muleEventMetadataTypeBuilder.build());
    }

    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType, TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
        // The uses type must be built first, because the defines type is derived from it.
        EventType usesEventType = getUsesEventType(inputEventType);
        messageProcessorNode.annotate(new UsesTypeAnnotation(usesEventType));
        messageProcessorNode.annotate(new DefinesTypeAnnotation(getDefinesEventType(usesEventType)));
        // Returned unchanged; the per-element payload reaches the output only through the
        // DefinesTypeAnnotation merged in resolveTypes.
        return inputEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        // Always true, so the incoming event is part of both the resolved output and the expected
        // input.
        return true;
    }
}
