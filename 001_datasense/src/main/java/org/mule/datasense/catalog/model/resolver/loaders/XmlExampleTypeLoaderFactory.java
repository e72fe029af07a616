package org.mule.datasense.catalog.model.resolver.loaders;

import org.mule.datasense.catalog.builder.TypeShapeDefinition;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.model.resolver.loaders.xml.XmlExampleTypeLoader;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * XML types inferred from an XML example; the shape attribute element names the element to type,
 * by default the example's root.
 */
public class XmlExampleTypeLoaderFactory implements TypeLoaderFactory {

    @Override
    public String getFormatId() {
        return MetadataFormat.XML.getId();
    }

    @Override
    public String getShapeFormatId() {
        return "xml-example";
    }

    @Override
    public TypeLoader createTypeLoader(MetadataFormat format, TypeShapeDefinition shape, TypesCatalogBuilderContext context) {
        return new XmlExampleTypeLoader(shape.loadContent(), shape.getAttribute("element").orElse(null), new TypeFactory(format));
    }
}
