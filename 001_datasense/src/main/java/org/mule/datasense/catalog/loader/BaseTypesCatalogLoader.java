package org.mule.datasense.catalog.loader;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.mule.datasense.catalog.builder.TypesCatalogBuilder;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.model.TypesCatalog;

/**
 * Loads a catalog from type files or from type data strings. Subclasses read one document format
 * and add its type definitions to the builder of the context they are given.
 */
public abstract class BaseTypesCatalogLoader {

    public TypesCatalog loadFiles(List<File> files, TypesCatalogBuilderContext typesCatalogBuilderContext) throws Exception {
        final TypesCatalogBuilder typesCatalogBuilder = createTypesCatalogBuilder(typesCatalogBuilderContext);
        loadFiles(files, new TypesCatalogLoaderContext(typesCatalogBuilder));
        return typesCatalogBuilder.build();
    }

    /**
     * @param baseUri what relative locations in the data resolve against; may be null
     */
    public TypesCatalog loadData(List<String> data, TypesCatalogBuilderContext typesCatalogBuilderContext, URI baseUri)
        throws Exception {
        final TypesCatalogBuilder typesCatalogBuilder = createTypesCatalogBuilder(typesCatalogBuilderContext).baseUri(baseUri);
        loadData(data, new TypesCatalogLoaderContext(typesCatalogBuilder));
        return typesCatalogBuilder.build();
    }

    protected TypesCatalogBuilder createTypesCatalogBuilder(TypesCatalogBuilderContext typesCatalogBuilderContext) {
        return new TypesCatalogBuilder(typesCatalogBuilderContext);
    }

    protected abstract void loadFiles(List<File> files, TypesCatalogLoaderContext typesCatalogLoaderContext) throws Exception;

    protected abstract void loadData(List<String> data, TypesCatalogLoaderContext typesCatalogLoaderContext) throws Exception;
}
