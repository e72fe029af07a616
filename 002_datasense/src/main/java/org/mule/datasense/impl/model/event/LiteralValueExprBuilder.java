package org.mule.datasense.impl.model.event;

import org.mule.datasense.impl.model.types.TypesHelper;

/**
 * Builds a literal value expression. A missing value builds a literal of the null type.
 */
public class LiteralValueExprBuilder implements ExprBuilder
{
    private final String value;
    private String mimeType;

    public LiteralValueExprBuilder(String value)
    {
        this.value = value;
    }

    @Override
    public LiteralValueExprBuilder mimeType(String mimeType)
    {
        this.mimeType = mimeType;
        return this;
    }

    @Override
    public Expr build()
    {
        if (value == null)
        {
            return new LiteralTypeExpr(TypesHelper.getTypeBuilder().nullType().build());
        }
        return new LiteralValueExpr(value, mimeType);
    }
}
