/*
 * Collects optional payload and attributes expression builders through chained setters. On build
 * it turns each one that was set into an Expr and passes both to a MessageExpr, so any unset part
 * is passed as null.
 */
package org.mule.datasense.impl.model.event;

/**
 * Builds a expression providing a type for a {@link org.mule.metadata.message.api.MessageMetadataType}.
 */
public class MessageExprBuilder implements DefElemValueExprBuilder
{
    private ExprBuilder payload;
    private ExprBuilder attributes;

    public MessageExprBuilder payload(ExprBuilder exprBuilder)
    {
        payload = exprBuilder;
        return this;
    }

    public MessageExprBuilder attributes(ExprBuilder exprBuilder)
    {
        attributes = exprBuilder;
        return this;
    }

    @Override
    public DefElemValueExpr build()
    {
        return new MessageExpr(payload == null ? null : payload.build(), attributes == null ? null : attributes.build());
    }
}
