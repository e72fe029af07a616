package org.mule.datasense.catalog.model.resolver.loaders;

import org.mule.datasense.catalog.builder.TypeShapeDefinition;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.model.resolver.loaders.weave.WeaveTypeLoader;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * Types of any format written in the expression language's type syntax. The shape attribute type
 * names the declaration to take from a script; without it the description is a type expression.
 */
public class WeaveTypeLoaderFactory implements TypeLoaderFactory {

    @Override
    public String getFormatId() {
        return ANY_FORMAT;
    }

    @Override
    public String getShapeFormatId() {
        return "weave";
    }

    @Override
    public TypeLoader createTypeLoader(MetadataFormat format, TypeShapeDefinition shape, TypesCatalogBuilderContext context) {
        return new WeaveTypeLoader(shape.loadContent(), shape.getAttribute("type").orElse(null), format,
                                   context.getExpressionLanguageMetadataService());
    }
}
