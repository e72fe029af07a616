/*
 * Maps JSON types written in the "json-schema" shape format to a schema-reading loader. It shares
 * the JSON format id with the example factory, and the different shape format ids keep their
 * registry keys apart.
 */
package org.mule.datasense.catalog.model.resolver.loaders;

import org.mule.datasense.catalog.builder.TypeShapeDefinition;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.model.resolver.loaders.json.JsonSchemaTypeLoader;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * JSON types described by a JSON schema.
 */
public class JsonSchemaTypeLoaderFactory implements TypeLoaderFactory {

    @Override
    public String getFormatId() {
        return MetadataFormat.JSON.getId();
    }

    @Override
    public String getShapeFormatId() {
        return "json-schema";
    }

    @Override
    public TypeLoader createTypeLoader(MetadataFormat format, TypeShapeDefinition shape, TypesCatalogBuilderContext context) {
        // Each loader gets its own TypeFactory for the requested format.
        return new JsonSchemaTypeLoader(shape.loadContent(), new TypeFactory(format));
    }
}
