/*
 * Stands in for the outside type model's ObjectTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.impl.DefaultObjectType;

public class ObjectTypeBuilder extends AbstractBuilder<ObjectType> {

    private final List<ObjectFieldTypeBuilder> fields = new ArrayList<>();

    public ObjectTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    /**
     * Adds a field, described on the returned builder; fields keep the order they were added in.
     */
    public ObjectFieldTypeBuilder addField() {
        ObjectFieldTypeBuilder fieldBuilder = new ObjectFieldTypeBuilder(metadataFormat);
        fields.add(fieldBuilder);
        return fieldBuilder;
    }

    @Override
    public ObjectType build() {
        return new DefaultObjectType(fields.stream().map(ObjectFieldTypeBuilder::build).collect(Collectors.toList()), false, null,
                                     metadataFormat, annotations);
    }
}
