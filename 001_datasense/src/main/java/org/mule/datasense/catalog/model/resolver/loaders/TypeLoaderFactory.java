package org.mule.datasense.catalog.model.resolver.loaders;

import org.mule.datasense.catalog.builder.TypeShapeDefinition;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * Makes the loaders for one kind of type description: types of one format described in one shape
 * format. Factories are found through {@link java.util.ServiceLoader} by {@link TypeLoaderRegistry}.
 */
public interface TypeLoaderFactory {

    /**
     * The format id of a factory that serves every format.
     */
    String ANY_FORMAT = "*";

    /**
     * The id of the format of the types loaded, or {@link #ANY_FORMAT}.
     */
    String getFormatId();

    String getShapeFormatId();

    /**
     * A loader that reads the given description; the name passed to its load method is the
     * catalog name of the type. The loader throws an unchecked exception when the description
     * cannot be read.
     */
    TypeLoader createTypeLoader(MetadataFormat format, TypeShapeDefinition shape, TypesCatalogBuilderContext context);
}
