/*
 * Holds an expression string and a mime type that stays null unless mimeType is called, and builds
 * a SimpleExpr from both.
 */
package org.mule.datasense.impl.model.event;

public class SimpleExprBuilder implements ExprBuilder
{
    private String expression;
    private String mimeType;

    public SimpleExprBuilder(final String expression)
    {
        this.expression = expression;
        this.mimeType = null;
    }

    @Override
    public SimpleExprBuilder mimeType(String mimeType)
    {
        this.mimeType = mimeType;
        return this;
    }

    @Override
    public Expr build()
    {
        return new SimpleExpr(expression, mimeType);
    }
}
