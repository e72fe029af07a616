/*
 * Wraps one ExprBuilder and builds it into a ValueExpr; a null builder makes build throw
 * NullPointerException.
 */
package org.mule.datasense.impl.model.event;

/**
 * Builds an expression for a single value.
 */
public class ValueExprBuilder implements DefElemValueExprBuilder
{
    private ExprBuilder value;

    public ValueExprBuilder(final ExprBuilder value)
    {
        this.value = value;
    }

    @Override
    public DefElemValueExpr build()
    {
        return new ValueExpr(value.build());
    }
}
