package org.mule.datasense.catalog.builder;

import org.mule.metadata.api.model.MetadataFormat;

/**
 * A named type of the catalog: its format and how its shape is described.
 */
public class TypeDefinition {

    private final String name;
    private final MetadataFormat format;
    private final TypeShapeDefinition shape;

    public TypeDefinition(String name, MetadataFormat format, TypeShapeDefinition shape) {
        this.name = name;
        this.format = format;
        this.shape = shape;
    }

    public String getName() {
        return name;
    }

    public MetadataFormat getFormat() {
        return format;
    }

    public TypeShapeDefinition getShape() {
        return shape;
    }
}
