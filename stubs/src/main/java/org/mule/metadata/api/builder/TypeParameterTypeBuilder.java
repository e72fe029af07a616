/*
 * Stands in for the outside type model's TypeParameterTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.TypeParameterType;
import org.mule.metadata.api.model.impl.DefaultTypeParameterType;

public class TypeParameterTypeBuilder extends AbstractBuilder<TypeParameterType> {

    private final String name;

    public TypeParameterTypeBuilder(String name, MetadataFormat metadataFormat) {
        super(metadataFormat);
        this.name = name;
    }

    @Override
    public TypeParameterType build() {
        return new DefaultTypeParameterType(name, metadataFormat, annotations);
    }
}
