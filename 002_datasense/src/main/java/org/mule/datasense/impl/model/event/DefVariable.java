/*
 * A definition element that binds a named variable to a value expression. For the produced type,
 * it adds the variable with the value's resolved type. For input requirements, it resolves the
 * value only against an existing variable of that name in the event.
 */
package org.mule.datasense.impl.model.event;

import com.google.common.base.Preconditions;

import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * Defines a variable of the event. The name must be non-empty.
 */
public class DefVariable implements DefElem
{
    private final String name;
    private final DefElemValueExpr value;

    public DefVariable(String name, DefElemValueExpr value)
    {
        Preconditions.checkNotNull(name);
        // checkState is used here, so an empty name throws IllegalStateException. A null name has
        // already thrown a NullPointerException on the line above.
        Preconditions.checkState(!name.isEmpty(), "Variable name must not be empty.");
        Preconditions.checkNotNull(value);
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void resolveType(MuleEventMetadataTypeBuilder builder, MuleEventMetadataType eventType, ResolveTypeContext context)
    {
        // The value is resolved against the whole incoming event, not against any earlier type of
        // a variable with this name.
        builder.addVariable(name, value.resolveType(eventType, context));
    }

    /**
     * Only a variable the event declares adds requirements, resolved against its declared type.
     */
    @Override
    public void resolveInputType(MuleEventMetadataTypeBuilder builder, MuleEventMetadataType eventType, ResolveTypeContext context)
    {
        // For example, with name "x" and an event that declares no variable x, nothing is added to
        // the builder and the value's requirements are not gathered.
        eventType.getVariables().getFieldByName(name)
                .ifPresent(objectFieldType -> value.resolveInputType(builder, objectFieldType.getValue(), context));
    }
}
