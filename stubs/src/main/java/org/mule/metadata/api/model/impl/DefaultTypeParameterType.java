/*
 * Stands in for the outside type model's DefaultTypeParameterType: a named type variable.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.Map;
import java.util.Objects;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.TypeParameterType;

public class DefaultTypeParameterType extends BaseMetadataType implements TypeParameterType {

    private final String name;

    public DefaultTypeParameterType(String name, MetadataFormat metadataFormat,
                                    Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(metadataFormat, annotations);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected boolean sameParts(BaseMetadataType other) {
        return Objects.equals(name, ((DefaultTypeParameterType) other).name);
    }

    @Override
    protected int partsHashCode() {
        return Objects.hashCode(name);
    }
}
