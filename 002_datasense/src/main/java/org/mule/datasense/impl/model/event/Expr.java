/*
 * Contract for an expression: resolveType derives its MetadataType from an event type, and
 * resolveInputType uses a given type to update an event type builder within the same resolve
 * context.
 */
package org.mule.datasense.impl.model.event;

import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

public interface Expr
{
    MetadataType resolveType(MuleEventMetadataType eventType, ResolveTypeContext context);

    void resolveInputType(MetadataType eventType, MuleEventMetadataTypeBuilder eventTypeBuilder, ResolveTypeContext context);
}
