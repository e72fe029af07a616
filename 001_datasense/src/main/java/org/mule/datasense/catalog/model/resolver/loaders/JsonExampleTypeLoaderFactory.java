/*
 * Maps the JSON format and the "json-example" shape format to a loader that infers JSON types from
 * sample content.
 */
package org.mule.datasense.catalog.model.resolver.loaders;

import org.mule.datasense.catalog.builder.TypeShapeDefinition;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.model.resolver.loaders.json.JsonExampleTypeLoader;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * JSON types inferred from a JSON example.
 */
public class JsonExampleTypeLoaderFactory implements TypeLoaderFactory {

    @Override
    public String getFormatId() {
        return MetadataFormat.JSON.getId();
    }

    @Override
    public String getShapeFormatId() {
        return "json-example";
    }

    @Override
    public TypeLoader createTypeLoader(MetadataFormat format, TypeShapeDefinition shape, TypesCatalogBuilderContext context) {
        // Only the shape's content is passed on; the context and location play no part, so an
        // example is read the same way wherever it comes from.
        return new JsonExampleTypeLoader(shape.loadContent(), new TypeFactory(format));
    }
}
