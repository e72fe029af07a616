package org.mule.datasense.impl.model.operation;

/**
 * The argument given for an operation parameter: an expression, or a literal value. Either may be
 * null.
 */
public class InputArgument
{
    private final String expression;
    private final String value;

    public InputArgument(final String expression, final String value)
    {
        this.expression = expression;
        this.value = value;
    }

    public String getExpression()
    {
        return expression;
    }

    public String getValue()
    {
        return value;
    }
}
