package org.mule.datasense.impl.model.event;

import java.util.ArrayList;
import java.util.List;

import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.typing.resolver.ResolveTypeContext;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * Describes how an event is defined, one element per event part. Every element reads the same
 * given event, and the result holds only the parts the elements define.
 */
public class MuleEventExpr
{
    private final List<DefElem> defElems;

    public MuleEventExpr(List<DefElem> defElems)
    {
        this.defElems = new ArrayList<>(defElems);
    }

    /**
     * The event type the elements define, given the incoming event type.
     */
    public MuleEventMetadataType resolveType(MuleEventMetadataType eventType, ResolveTypeContext context)
    {
        MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        defElems.forEach(defElem -> defElem.resolveType(muleEventMetadataTypeBuilder, eventType, context));
        return muleEventMetadataTypeBuilder.build();
    }

    /**
     * The event type the elements require, given the event type expected from them.
     */
    public MuleEventMetadataType resolveInputType(MuleEventMetadataType eventType, ResolveTypeContext context)
    {
        MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        defElems.forEach(defElem -> defElem.resolveInputType(muleEventMetadataTypeBuilder, eventType, context));
        return muleEventMetadataTypeBuilder.build();
    }
}
