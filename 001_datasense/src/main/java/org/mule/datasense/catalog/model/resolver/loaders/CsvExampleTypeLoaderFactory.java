/*
 * Pairs the CSV type format with the shape format "csv-example", so a shape of that kind gets a
 * loader that infers row types from an example.
 */
package org.mule.datasense.catalog.model.resolver.loaders;

import org.mule.datasense.catalog.builder.TypeShapeDefinition;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.model.resolver.loaders.csv.CsvExampleTypeLoader;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * CSV types inferred from a CSV example.
 */
public class CsvExampleTypeLoaderFactory implements TypeLoaderFactory {

    @Override
    public String getFormatId() {
        return MetadataFormat.CSV.getId();
    }

    @Override
    public String getShapeFormatId() {
        return "csv-example";
    }

    @Override
    public TypeLoader createTypeLoader(MetadataFormat format, TypeShapeDefinition shape, TypesCatalogBuilderContext context) {
        // Only the shape's content is read here, with no attributes or location; a new TypeFactory
        // per call ties every built type to the requested format.
        return new CsvExampleTypeLoader(shape.loadContent(), new TypeFactory(format));
    }
}
