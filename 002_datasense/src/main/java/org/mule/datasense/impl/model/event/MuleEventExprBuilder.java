/*
 * Gathers message and variable definition builders in call order and turns them into one event
 * expression. The caller's consumer configures each builder before it is stored.
 */
package org.mule.datasense.impl.model.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Builds an event definition from message and variable definitions, kept in the order given.
 * Definitions that build nothing are left out.
 */
public class MuleEventExprBuilder
{
    private final List<DefElemBuilder> defElemBuilders = new ArrayList<>();

    public MuleEventExprBuilder()
    {
    }

    public MuleEventExprBuilder message(Consumer<DefMessageBuilder> consumer)
    {
        DefMessageBuilder defMessageBuilder = new DefMessageBuilder();
        // The consumer runs before the builder is stored, so it configures that builder in place.
        // Any number of message definitions may be added.
        consumer.accept(defMessageBuilder);
        defElemBuilders.add(defMessageBuilder);
        return this;
    }

    public MuleEventExprBuilder variable(String name, Consumer<DefVariableBuilder> consumer)
    {
        DefVariableBuilder defVariableBuilder = new DefVariableBuilder(name);
        consumer.accept(defVariableBuilder);
        defElemBuilders.add(defVariableBuilder);
        return this;
    }

    public MuleEventExpr build()
    {
        // Builds each stored builder in insertion order and drops the empty results, so a variable
        // with an empty name leaves no element.
        return new MuleEventExpr(defElemBuilders.stream()
                .map(DefElemBuilder::build)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList()));
    }
}
