package org.mule.datasense.impl.util;

import java.util.function.Consumer;

import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.metadata.api.builder.FunctionTypeBuilder;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * Builds the type of a function from events to an event, e.g. a flow: each parameter and the
 * return type are event types, described through an event builder.
 */
public class MuleFunctionTypeBuilder {

    private final FunctionTypeBuilder functionTypeBuilder = TypesHelper.getTypeBuilder().functionType();

    public static MuleFunctionTypeBuilder builder() {
        return new MuleFunctionTypeBuilder();
    }

    /**
     * Describes the event type of the parameter at once, through the consumer.
     */
    public MuleFunctionTypeBuilder parameter(String name, Consumer<MuleEventMetadataTypeBuilder> parameterType) {
        MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        parameterType.accept(muleEventMetadataTypeBuilder);
        functionTypeBuilder.addParameterOf(name, muleEventMetadataTypeBuilder.build());
        return this;
    }

    /**
     * Describes the returned event type at once, through the consumer.
     */
    public MuleFunctionTypeBuilder returnType(Consumer<MuleEventMetadataTypeBuilder> returnType) {
        MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        returnType.accept(muleEventMetadataTypeBuilder);
        functionTypeBuilder.returnType(muleEventMetadataTypeBuilder.build());
        return this;
    }

    public FunctionType build() {
        return functionTypeBuilder.build();
    }
}
