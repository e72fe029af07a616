/*
 * Stands in for the outside type model's FunctionTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.FunctionParameter;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultFunctionType;

/**
 * Parameters are kept by name in the order they were first added, so adding the same name again
 * replaces its type but keeps its position. Parts given as builders are built anew on each build,
 * and a return type that was never set becomes an empty Optional.
 */
public class FunctionTypeBuilder extends AbstractBuilder<FunctionType> {

    private final Map<String, Supplier<MetadataType>> parameters = new LinkedHashMap<>();
    private Supplier<MetadataType> returnType;

    public FunctionTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    /**
     * Adds a parameter whose type is chosen on the returned builder; parameters keep their order.
     */
    public BaseTypeBuilder addParameterOf(String name) {
        BaseTypeBuilder parameterBuilder = BaseTypeBuilder.create(metadataFormat);
        parameters.put(name, part(parameterBuilder));
        return parameterBuilder;
    }

    public FunctionTypeBuilder addParameterOf(String name, TypeBuilder<?> parameterBuilder) {
        parameters.put(name, part(parameterBuilder));
        return this;
    }

    public FunctionTypeBuilder addParameterOf(String name, MetadataType parameterType) {
        parameters.put(name, part(parameterType));
        return this;
    }

    public BaseTypeBuilder returnType() {
        BaseTypeBuilder returnTypeBuilder = BaseTypeBuilder.create(metadataFormat);
        returnType = part(returnTypeBuilder);
        return returnTypeBuilder;
    }

    public FunctionTypeBuilder returnType(TypeBuilder<?> returnTypeBuilder) {
        returnType = part(returnTypeBuilder);
        return this;
    }

    public FunctionTypeBuilder returnType(MetadataType returnType) {
        this.returnType = part(returnType);
        return this;
    }

    /**
     * With no return type set, the function's return type is absent.
     */
    @Override
    public FunctionType build() {
        List<FunctionParameter> functionParameters = parameters.entrySet().stream()
                .map(entry -> new FunctionParameter(entry.getKey(), entry.getValue().get()))
                .collect(Collectors.toList());
        return new DefaultFunctionType(metadataFormat, annotations,
                                       Optional.ofNullable(returnType != null ? returnType.get() : null), functionParameters);
    }
}
