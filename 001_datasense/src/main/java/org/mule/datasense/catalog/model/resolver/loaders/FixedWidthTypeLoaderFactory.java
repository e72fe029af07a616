/*
 * Supplies fixed width loaders for shapes of format "ffd". Each loader reads the definition text
 * and takes the segment id from the definition's own id entry rather than from a shape attribute.
 */
package org.mule.datasense.catalog.model.resolver.loaders;

import org.mule.datasense.catalog.builder.TypeShapeDefinition;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.model.resolver.loaders.flatfile.FixedWidthTypeLoader;
import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * Fixed width types described by a flat file definition.
 */
public class FixedWidthTypeLoaderFactory implements TypeLoaderFactory {

    @Override
    public String getFormatId() {
        return MetadataFormats.FIXEDWIDTH.getId();
    }

    @Override
    public String getShapeFormatId() {
        return "ffd";
    }

    @Override
    public TypeLoader createTypeLoader(MetadataFormat format, TypeShapeDefinition shape, TypesCatalogBuilderContext context) {
        // The location as a string, or null when it does not resolve, becomes the schemaPath
        // reader property; with null that property is omitted.
        return new FixedWidthTypeLoader(shape.loadContent(), shape.resolveLocation().map(Object::toString).orElse(null),
                                        new TypeFactory(format));
    }
}
