/*
 * A definition element that sets the event's message from a message expression. It is used both
 * when building the produced event type and when gathering what the expression requires from the
 * incoming event.
 */
package org.mule.datasense.impl.model.event;

import com.google.common.base.Preconditions;

import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * Defines the message of the event.
 */
public class DefMessage implements DefElem
{
    private final MessageExpr value;

    public DefMessage(MessageExpr value)
    {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    @Override
    public void resolveType(MuleEventMetadataTypeBuilder builder, MuleEventMetadataType eventType, ResolveTypeContext context)
    {
        // The expression is resolved against the whole incoming event, and its resulting type is
        // set as the builder's message.
        builder.message(value.resolveType(eventType, context));
    }

    @Override
    public void resolveInputType(MuleEventMetadataTypeBuilder builder, MuleEventMetadataType eventType, ResolveTypeContext context)
    {
        // Unlike resolveType, requirements are resolved against the event's message type only, not
        // against the whole event.
        value.resolveInputType(builder, eventType.getMessageType(), context);
    }
}
