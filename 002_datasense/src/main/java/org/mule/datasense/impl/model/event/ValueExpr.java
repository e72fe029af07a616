/*
 * Adapts a single expression to the definition-value interface by forwarding both type resolutions
 * to it unchanged.
 */
package org.mule.datasense.impl.model.event;

import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * A value given by a single expression.
 */
public class ValueExpr implements DefElemValueExpr
{
    private final Expr value;

    public ValueExpr(Expr value)
    {
        this.value = value;
    }

    @Override
    public MetadataType resolveType(MuleEventMetadataType eventType, ResolveTypeContext context)
    {
        return value.resolveType(eventType, context);
    }

    @Override
    public void resolveInputType(MuleEventMetadataTypeBuilder builder, MetadataType resolvedType, ResolveTypeContext context)
    {
        // The arguments are reordered: this method receives the builder first, while the
        // expression takes the expected type first.
        value.resolveInputType(resolvedType, builder, context);
    }
}
