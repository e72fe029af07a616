package org.mule.datasense.impl.model.event;

/**
 * Defines a builder of a value expression used to get type information.
 */
public interface DefElemValueExprBuilder
{
    /**
     * Each implementation shown here creates a new expression on every call.
     */
    DefElemValueExpr build();
}
