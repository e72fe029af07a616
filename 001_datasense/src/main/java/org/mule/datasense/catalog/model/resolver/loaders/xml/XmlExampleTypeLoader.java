package org.mule.datasense.catalog.model.resolver.loaders.xml;

import static org.mule.datasense.common.loader.xml.XmlUtils.childElements;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.mule.datasense.catalog.model.annotation.ExampleAnnotation;
import org.mule.datasense.catalog.model.annotation.TypeAliasAnnotation;
import org.mule.datasense.catalog.model.resolver.loaders.TypeFactory;
import org.mule.datasense.common.loader.xml.XmlUtils;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Infers the type of an element of an XML example: an object with the element as its only field.
 * An element with child elements is an ordered object of its children; a child that occurs more
 * than once in a parent is optional and repeated, one missing in some parent is optional. An
 * element without children is a String of the values seen. Attributes are not read.
 */
public class XmlExampleTypeLoader implements TypeLoader {

    private static final String ANONYMOUS_TYPE_PREFIX = "#AnonType_";
    private static final String ROOT_PREFIX = "#root:";

    private final String example;
    private final String element;
    private final TypeFactory typeFactory;

    /**
     * @param element the element to type, as local name or {namespace}local; null for the root
     *                element of the example
     */
    public XmlExampleTypeLoader(String example, String element, TypeFactory typeFactory) {
        this.example = example;
        this.element = element;
        this.typeFactory = typeFactory;
    }

    /**
     * The type, annotated with the example (with its markup escaped) and the catalog name.
     */
    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        final Element root;
        try {
            root = XmlUtils.parseRootElement(new InputSource(new StringReader(example)), true, false);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException(String.format("Invalid XML example: %s", e.getMessage()), e);
        }
        final Element typed = element == null ? root
            : XmlUtils.descendantOrSelfElements(root).filter(candidate -> name(candidate).equals(QName.valueOf(element))).findFirst()
            .orElseThrow(() -> new IllegalArgumentException(String.format("The XML example has no element %s.", element)));
        final QName name = name(typed);
        final ObjectFieldType rootField = typeFactory.field(name, infer(Collections.singletonList(typed), name.getLocalPart()), true, false,
                                                            Collections.emptyList());
        return Optional.of(typeFactory.objectType(Collections.singletonList(rootField), false, null, Arrays.asList(
            new TypeIdAnnotation(ROOT_PREFIX + name), new ExampleAnnotation(escape(example)),
            new TypeAliasAnnotation(typeIdentifier))));
    }

    /**
     * The type of all the given occurrences of one element; path is its name followed by the names
     * of its ancestors, which names the type.
     */
    private MetadataType infer(List<Element> occurrences, String path) {
        final Map<QName, List<List<Element>>> childrenByName = new LinkedHashMap<>();
        for (int i = 0; i < occurrences.size(); i++) {
            final int occurrence = i;
            childElements(occurrences.get(i)).forEach(child -> {
                final List<List<Element>> perOccurrence = childrenByName.computeIfAbsent(name(child), key -> newLists(occurrences.size()));
                perOccurrence.get(occurrence).add(child);
            });
        }
        if (childrenByName.isEmpty()) {
            final Set<String> values = occurrences.stream().map(XmlUtils::textContent).filter(value -> !value.trim().isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
            final List<TypeAnnotation> typeAnnotations = new ArrayList<>();
            if (!values.isEmpty()) {
                typeAnnotations.add(new EnumAnnotation(values.toArray(new String[0])));
            }
            return typeFactory.stringType(typeAnnotations);
        }
        final List<ObjectFieldType> fields = new ArrayList<>();
        childrenByName.forEach((childName, perOccurrence) -> {
            final boolean repeated = perOccurrence.stream().anyMatch(children -> children.size() > 1);
            final boolean required = !repeated && perOccurrence.stream().noneMatch(List::isEmpty);
            final List<Element> childOccurrences = perOccurrence.stream().flatMap(List::stream).collect(Collectors.toList());
            fields.add(typeFactory.field(childName, infer(childOccurrences, childName.getLocalPart() + path), required, repeated,
                                         Collections.emptyList()));
        });
        final QName typeName = new QName(name(occurrences.get(0)).getNamespaceURI(), ANONYMOUS_TYPE_PREFIX + path);
        return typeFactory.objectType(fields, true, null, Collections.singletonList(new TypeIdAnnotation(typeName.toString())));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static List<List<Element>> newLists(int size) {
        final List<List<Element>> lists = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            lists.add(new ArrayList<>());
        }
        return lists;
    }

    private static QName name(Element element) {
        final String namespace = element.getNamespaceURI();
        return new QName(namespace == null ? XMLConstants.NULL_NS_URI : namespace, XmlUtils.localName(element));
    }
}
