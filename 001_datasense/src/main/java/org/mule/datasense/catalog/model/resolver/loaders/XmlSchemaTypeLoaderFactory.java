/*
 * Registers under the XML format id and shape format "xml-schema", so the registry matches it only
 * for XML types; each loader it makes reads the shape's description once and is given the element
 * attribute.
 */
package org.mule.datasense.catalog.model.resolver.loaders;

import org.mule.datasense.catalog.builder.TypeShapeDefinition;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.model.resolver.loaders.xml.XmlSchemaTypeLoader;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * XML types described by an XML schema; the shape attribute element names the global element.
 */
public class XmlSchemaTypeLoaderFactory implements TypeLoaderFactory {

    @Override
    public String getFormatId() {
        return MetadataFormat.XML.getId();
    }

    @Override
    public String getShapeFormatId() {
        return "xml-schema";
    }

    @Override
    public TypeLoader createTypeLoader(MetadataFormat format, TypeShapeDefinition shape, TypesCatalogBuilderContext context) {
        // loadContent runs while the loader is created, so an unreadable location throws here
        // rather than at load; a missing element attribute is passed as null.
        return new XmlSchemaTypeLoader(shape.loadContent(), shape.getAttribute("element").orElse(null), new TypeFactory(format));
    }
}
