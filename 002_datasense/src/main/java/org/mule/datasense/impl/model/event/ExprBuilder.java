package org.mule.datasense.impl.model.event;

/**
 * Builders of expressions. mimeType returns a builder so calls can be chained.
 */
public interface ExprBuilder
{
    /**
     * <p>Defines the mimeType to use when creating an imperative expression.</p>
     * <p>This will not have any impact in the case of a LiteralType expression
     * </p>
     */
    ExprBuilder mimeType(String mimeType);

    /**
     * Builds the final expression
     */
    Expr build();
}
