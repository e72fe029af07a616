/*
 * Registers the copybook loader under the copybook id for both its type format and its shape
 * format, so the registry key repeats the same id twice. Each call builds a new CopybookTypeLoader
 * whose TypeFactory is bound to the requested format.
 */
package org.mule.datasense.catalog.model.resolver.loaders;

import org.mule.datasense.catalog.builder.TypeShapeDefinition;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.model.resolver.loaders.flatfile.CopybookTypeLoader;
import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * Copybook types described by a COBOL copybook; the shape attribute segment gives the segment id.
 */
public class CopybookTypeLoaderFactory implements TypeLoaderFactory {

    @Override
    public String getFormatId() {
        return MetadataFormats.COPYBOOK.getId();
    }

    @Override
    public String getShapeFormatId() {
        return MetadataFormats.COPYBOOK.getId();
    }

    @Override
    public TypeLoader createTypeLoader(MetadataFormat format, TypeShapeDefinition shape, TypesCatalogBuilderContext context) {
        // A missing segment attribute or a location that does not resolve is passed as null, and
        // FlatFileSegments then leaves that reader property out.
        return new CopybookTypeLoader(shape.loadContent(), shape.getAttribute("segment").orElse(null),
                                      shape.resolveLocation().map(Object::toString).orElse(null), new TypeFactory(format));
    }
}
