package org.mule.datasense.catalog.loader;

import org.mule.datasense.catalog.builder.TypesCatalogBuilder;

/**
 * What a catalog loader reads into: the builder that collects the type definitions.
 */
public class TypesCatalogLoaderContext {

    private final TypesCatalogBuilder typesCatalogBuilder;

    public TypesCatalogLoaderContext(TypesCatalogBuilder typesCatalogBuilder) {
        this.typesCatalogBuilder = typesCatalogBuilder;
    }

    public TypesCatalogBuilder getTypesCatalogBuilder() {
        return typesCatalogBuilder;
    }
}
