/*
 * Contract for a value expression in an event definition: resolveType derives a MetadataType from
 * the event type, and resolveInputType takes such a resolved type to update the given event type
 * builder.
 */
package org.mule.datasense.impl.model.event;

import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

public interface DefElemValueExpr
{
    MetadataType resolveType(final MuleEventMetadataType eventType, final ResolveTypeContext context);

    void resolveInputType(final MuleEventMetadataTypeBuilder builder, final MetadataType resolvedType, final ResolveTypeContext context);
}
