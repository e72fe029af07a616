package org.mule.datasense.impl.model.event;

import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * A message given by a payload and an attributes expression. Either may be absent, and then the
 * message has no such part.
 */
public class MessageExpr implements DefElemValueExpr
{
    private final Expr payload;
    private final Expr attributes;

    public MessageExpr(Expr payload, Expr attributes)
    {
        this.payload = payload;
        this.attributes = attributes;
    }

    @Override
    public MessageMetadataType resolveType(MuleEventMetadataType eventType, ResolveTypeContext context)
    {
        MessageMetadataTypeBuilder messageMetadataTypeBuilder = TypesHelper.getMessageMetadataTypeBuilder();
        if (payload != null)
        {
            messageMetadataTypeBuilder.payload(payload.resolveType(eventType, context));
        }
        if (attributes != null)
        {
            messageMetadataTypeBuilder.attributes(attributes.resolveType(eventType, context));
        }
        return messageMetadataTypeBuilder.build();
    }

    /**
     * Each part is resolved against the matching part of the given message type, or against Any
     * when the type is not a message or lacks that part.
     */
    @Override
    public void resolveInputType(MuleEventMetadataTypeBuilder builder, MetadataType resolvedType, ResolveTypeContext context)
    {
        if (payload != null)
        {
            payload.resolveInputType(TypeUtils.getMessagePayloadType(resolvedType).orElseGet(MessageExpr::anyType), builder, context);
        }
        if (attributes != null)
        {
            attributes.resolveInputType(TypeUtils.getMessageAttributesType(resolvedType).orElseGet(MessageExpr::anyType), builder, context);
        }
    }

    private static MetadataType anyType()
    {
        return TypesHelper.getTypeBuilder().anyType().build();
    }
}
