/*
 * Stands in for the outside type model's DefaultFunctionType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.FunctionParameter;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

public class DefaultFunctionType extends BaseMetadataType implements FunctionType {

    private final MetadataType returnType;
    private final List<FunctionParameter> parameters;

    public DefaultFunctionType(MetadataFormat metadataFormat, Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations,
                               Optional<MetadataType> returnType, List<FunctionParameter> parameters) {
        super(metadataFormat, annotations);
        this.returnType = returnType == null ? null : returnType.orElse(null);
        this.parameters = parameters == null ? new ArrayList<>() : new ArrayList<>(parameters);
    }

    @Override
    public List<FunctionParameter> getParameters() {
        return Collections.unmodifiableList(parameters);
    }

    @Override
    public Optional<MetadataType> getReturnType() {
        return Optional.ofNullable(returnType);
    }

    @Override
    protected boolean sameParts(BaseMetadataType other) {
        DefaultFunctionType that = (DefaultFunctionType) other;
        return Objects.equals(returnType, that.returnType) && parameters.equals(that.parameters);
    }

    @Override
    protected int partsHashCode() {
        return Objects.hash(returnType, parameters);
    }
}
