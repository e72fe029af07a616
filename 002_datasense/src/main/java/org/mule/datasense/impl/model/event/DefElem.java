package org.mule.datasense.impl.model.event;

import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * One element of an event definition. It adds to the event type it produces and to the input type
 * it needs.
 */
public interface DefElem
{
    /**
     * Defines how the type of the event can be built from this definition.
     */
    void resolveType(final MuleEventMetadataTypeBuilder builder, final MuleEventMetadataType eventType, final ResolveTypeContext context);

    void resolveInputType(final MuleEventMetadataTypeBuilder builder, final MuleEventMetadataType eventType, final ResolveTypeContext context);
}
