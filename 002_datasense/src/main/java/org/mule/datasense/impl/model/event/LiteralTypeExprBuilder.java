package org.mule.datasense.impl.model.event;

import org.mule.metadata.api.model.MetadataType;

/**
 * Builds a simple expression whose value is already known as a {@link org.mule.metadata.api.model.MetadataType}.
 */
public class LiteralTypeExprBuilder implements ExprBuilder
{
    private final MetadataType metadataType;

    public LiteralTypeExprBuilder(MetadataType metadataType)
    {
        this.metadataType = metadataType;
    }

    /**
     * The type is already known, so the mime type is ignored. Returning this keeps chained calls
     * working.
     */
    @Override
    public ExprBuilder mimeType(String mimeType)
    {
        return this;
    }

    @Override
    public Expr build()
    {
        return new LiteralTypeExpr(metadataType);
    }
}
