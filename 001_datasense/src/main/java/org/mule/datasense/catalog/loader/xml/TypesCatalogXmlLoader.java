package org.mule.datasense.catalog.loader.xml;

import static org.mule.datasense.common.loader.xml.XmlUtils.attribute;
import static org.mule.datasense.common.loader.xml.XmlUtils.childElement;
import static org.mule.datasense.common.loader.xml.XmlUtils.childElements;
import static org.mule.datasense.common.loader.xml.XmlUtils.localName;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.datasense.catalog.builder.TypeDefinition;
import org.mule.datasense.catalog.builder.TypeFormats;
import org.mule.datasense.catalog.builder.TypeShapeDefinition;
import org.mule.datasense.catalog.loader.BaseTypesCatalogLoader;
import org.mule.datasense.catalog.loader.TypesCatalogLoaderContext;
import org.mule.datasense.common.loader.xml.XmlUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

/**
 * Reads the type definitions of XML types documents:
 *
 * <pre>
 * &lt;types&gt;
 *   &lt;catalog&gt;
 *     &lt;type name="Type1" format="Json"&gt;
 *       &lt;shape format="json-schema" location="schemas/type1.json"/&gt;
 *     &lt;/type&gt;
 *   &lt;/catalog&gt;
 * &lt;/types&gt;
 * </pre>
 *
 * A shape gives its description inline as its text (usually CDATA) or by a location; its other
 * attributes are settings of the shape format. Elements are matched by local name, catalogs are
 * found at any depth, and everything else in the document is ignored.
 */
public class TypesCatalogXmlLoader extends BaseTypesCatalogLoader {

    private static final String CATALOG = "catalog";
    private static final String TYPE = "type";
    private static final String SHAPE = "shape";
    private static final String NAME = "name";
    private static final String FORMAT = "format";
    private static final String LOCATION = "location";

    /**
     * Relative locations resolve against the file they are written in.
     */
    @Override
    protected void loadFiles(List<File> files, TypesCatalogLoaderContext typesCatalogLoaderContext) throws Exception {
        for (File file : files) {
            try (InputStream inputStream = new FileInputStream(file)) {
                load(XmlUtils.parseRootElement(new InputSource(inputStream), true, false), file.toURI(), typesCatalogLoaderContext);
            }
        }
    }

    /**
     * Relative locations resolve against the base URI of the catalog builder.
     */
    @Override
    protected void loadData(List<String> data, TypesCatalogLoaderContext typesCatalogLoaderContext) throws Exception {
        for (String typesData : data) {
            load(XmlUtils.parseRootElement(new InputSource(new StringReader(typesData)), true, false), null, typesCatalogLoaderContext);
        }
    }

    private void load(Element root, URI baseUri, TypesCatalogLoaderContext typesCatalogLoaderContext) {
        XmlUtils.descendantOrSelfElements(root)
            .filter(element -> CATALOG.equals(localName(element)))
            .flatMap(catalog -> childElements(catalog, TYPE))
            .forEach(typeElement -> loadType(typeElement, baseUri)
                .ifPresent(typesCatalogLoaderContext.getTypesCatalogBuilder()::addType));
    }

    /**
     * A type without a name or without a shape is not one this loader knows, and is skipped.
     */
    private Optional<TypeDefinition> loadType(Element typeElement, URI baseUri) {
        final Optional<String> name = attribute(typeElement, NAME);
        final Optional<Element> shapeElement = childElement(typeElement, SHAPE);
        if (!name.isPresent() || !shapeElement.isPresent()) {
            return Optional.empty();
        }
        return Optional.of(new TypeDefinition(name.get(),
                                              attribute(typeElement, FORMAT).map(TypeFormats::fromLabel).orElse(null),
                                              loadShape(shapeElement.get(), baseUri)));
    }

    private TypeShapeDefinition loadShape(Element shapeElement, URI baseUri) {
        final Optional<String> location = attribute(shapeElement, LOCATION);
        final Map<String, String> attributes = new LinkedHashMap<>();
        final NamedNodeMap attributeNodes = shapeElement.getAttributes();
        for (int i = 0; i < attributeNodes.getLength(); i++) {
            final Attr attr = (Attr) attributeNodes.item(i);
            final String attributeName = localName(attr);
            if (attr.getNamespaceURI() == null && !FORMAT.equals(attributeName) && !LOCATION.equals(attributeName)) {
                attributes.put(attributeName, attr.getValue());
            }
        }
        return new TypeShapeDefinition(attribute(shapeElement, FORMAT).orElse(null),
                                       location.isPresent() ? null : XmlUtils.textContent(shapeElement),
                                       location.orElse(null), attributes, baseUri);
    }
}
