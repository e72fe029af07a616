/*
 * Collects a variable name and a value expression builder, and builds the variable definition, or
 * nothing when the name is null or empty.
 */
package org.mule.datasense.impl.model.event;

import java.util.Optional;

/**
 * Builds a variable definition. A null or empty name builds nothing.
 */
public class DefVariableBuilder implements DefElemBuilder
{
    private final String name;
    private DefElemValueExprBuilder value;

    public DefVariableBuilder(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public DefVariableBuilder value(DefElemValueExprBuilder value)
    {
        this.value = value;
        return this;
    }

    @Override
    public Optional<DefElem> build()
    {
        if (name == null || name.isEmpty())
        {
            return Optional.empty();
        }
        // The value builder is built only once the name has passed the check above, so a builder
        // with no name never touches its value.
        return Optional.of(new DefVariable(name, value.build()));
    }
}
