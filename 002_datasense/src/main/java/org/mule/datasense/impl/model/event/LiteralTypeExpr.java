/*
 * Wraps a fixed metadata type as an expression. Resolving its type ignores the event and the
 * context and returns that type. Resolving its input type adds nothing to the event builder.
 */
package org.mule.datasense.impl.model.event;

import com.google.common.base.Preconditions;

import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * An expression whose type is known beforehand. It neither reads the event nor requires anything
 * from it.
 */
public class LiteralTypeExpr implements Expr
{
    private final MetadataType metadataType;

    public LiteralTypeExpr(MetadataType metadataType)
    {
        // Guava throws NullPointerException here for a null type, so resolveType can never return
        // null.
        Preconditions.checkNotNull(metadataType);
        this.metadataType = metadataType;
    }

    @Override
    public MetadataType resolveType(MuleEventMetadataType eventType, ResolveTypeContext context)
    {
        return metadataType;
    }

    @Override
    public void resolveInputType(MetadataType eventType, MuleEventMetadataTypeBuilder eventTypeBuilder, ResolveTypeContext context)
    {
    }
}
